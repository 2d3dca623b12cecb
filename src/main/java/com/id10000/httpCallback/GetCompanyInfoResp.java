/*
 * Parses an XML pull-parser response that describes one company into a CompanyEntity, stamped with
 * the coid given to the constructor, and on success stores it in the FinalDb in place of any
 * earlier row for that coid. httpCallBack walks the events until END_DOCUMENT. The code and msg
 * texts go to fields exposed by the getters, the data start tag creates the entity, and the tags
 * that follow fill its fields. At the closing xml tag, a code of "0" with an entity present
 * triggers a delete and then a save, and the entity is returned; every other path returns null.
 */
package com.id10000.httpCallback;

import com.id10000.db.entity.CompanyEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * 得到企业信息
 * 
 */
public class GetCompanyInfoResp {

	/**
	 * Database handle, used only once the closing xml tag arrives with a success code.
	 */
	private FinalDb db;
	private String code;
	private String msg;	

	// 企业id
	private long coid;

	/**
	 * The coid is written into the entity and is also the key for deleting the old row.
	 */
	public GetCompanyInfoResp(long coid, FinalDb db) {
		this.coid = coid;
		this.db = db;
	}

	/**
	 * Field tags rely on the data start tag having come first, because that is the only place
	 * ctEntity is created.
	 */
	public CompanyEntity httpCallBack(XmlPullParser pullParser) {
		CompanyEntity ctEntity = null;
		try {
			while (pullParser != null
					&& pullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
				// On text events getName is null, so none of the name checks below match.
				String tempName = pullParser.getName();
				if (pullParser.getEventType() == XmlPullParser.START_TAG) {
					if ("code".equals(tempName))// 编码
					{
						// nextText leaves the parser on this element's END_TAG, so the END_TAG
						// check below runs on the same pass with tempName still "code", and next()
						// then moves past it.
						setCode(pullParser.nextText());
					}
					if ("msg".equals(tempName)) {
						setMsg(pullParser.nextText());
					}
					if ("data".equals(tempName)) {
						ctEntity = new CompanyEntity();
						ctEntity.setCoid(coid);
					}
					if ("coname".equals(tempName)) {
						ctEntity.setConame(pullParser.nextText());
					}
					if ("conick".equals(tempName)) {
						ctEntity.setConick(pullParser.nextText());
					}
					if ("trade".equals(tempName)) {
						// Non-numeric text, such as an empty string, leaves trade at its default;
						// "12" becomes 12L.
						String numStr = pullParser.nextText();
						if (StringUtils.isNumeric(numStr)) {
							ctEntity.setTrade(Long.parseLong(numStr));
						}
					}
					if ("logo".equals(tempName)) {
						ctEntity.setLogo(pullParser.nextText());
					}
					if ("producekey".equals(tempName)) {
						ctEntity.setProducekey(pullParser.nextText());
					}
					if ("producearea".equals(tempName)) {
						String numStr = pullParser.nextText();
						if (StringUtils.isNumeric(numStr)) {
							ctEntity.setProducearea(Long.parseLong(numStr));
						}
					}
					if ("cosize".equals(tempName)) {
						ctEntity.setCosize(pullParser.nextText());
					}
					if ("cosign".equals(tempName)) {
						ctEntity.setCosign(pullParser.nextText());
					}
					if ("subconame".equals(tempName)) {
						ctEntity.setSubconame(pullParser.nextText());
					}
					if ("cocity".equals(tempName)) {
						String numStr = pullParser.nextText();
						if (StringUtils.isNumeric(numStr)) {
							ctEntity.setCocity(Long.parseLong(numStr));
						}
					}
					if ("cophone".equals(tempName)) {
						ctEntity.setCophone(pullParser.nextText());
					}
					if ("cofax".equals(tempName)) {
						ctEntity.setCofax(pullParser.nextText());
					}
					if ("coaddr".equals(tempName)) {
						ctEntity.setCoaddr(pullParser.nextText());
					}
					if ("cozipcode".equals(tempName)) {
						ctEntity.setCozipcode(pullParser.nextText());
					}
					if ("copage".equals(tempName)) {
						ctEntity.setCopage(pullParser.nextText());
					}
					if ("admin_name".equals(tempName)) {
						ctEntity.setAdmin_name(pullParser.nextText());
					}
					if ("admin_phone".equals(tempName)) {
						ctEntity.setAdmin_phone(pullParser.nextText());
					}
				}
				if (pullParser.getEventType() == XmlPullParser.END_TAG) {
					// Success needs the code text to be exactly "0"; a code of "1" skips storage,
					// the loop runs on to END_DOCUMENT and the method returns null.
					if ("xml".equals(tempName)) {
						if (StringUtils.isNotEmpty(getCode())
								&& "0".equals(getCode()) && null != ctEntity) {
							// Deleting first keeps a single row per coid; a database failure is
							// only printed.
							try {
								// 删除该企业的旧数据
								db.deleteByWhere(CompanyEntity.class, "coid='"
										+ coid + "'");
								// 保存企业信息
								db.save(ctEntity);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The entity is returned even if the delete or the save threw.
							return ctEntity;
						}
					}
				}
				pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on a null parser, at END_DOCUMENT without success, or after a parse exception.
		return null;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
