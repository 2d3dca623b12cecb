/*
 * Parses an XML list of companies, one per element tag, into CompanyEntity objects and returns
 * them without writing to any database. Start tags set code or msg or fill the current entity, and
 * each element end tag appends that entity to the list. At the closing xml tag, a code other than
 * "0" shows msg as a short toast through UIUtil if msg is not empty. The list is returned in every
 * case, possibly empty.
 */
package com.id10000.httpCallback;

import android.widget.Toast;

import com.id10000.db.entity.CompanyEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 获取企业
 * 
 * 
 */
public class GetNearCompanyResp {
	
	private String code;
	private String msg;
	
	public List<CompanyEntity> httpCallBack(XmlPullParser pullParser) {
		// Returned even after an exception, holding the entities completed up to that point.
		List<CompanyEntity> list = new ArrayList<CompanyEntity>();
		CompanyEntity ctEntity = null;
		try {
			while (pullParser != null
					&& pullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
				String tempName = pullParser.getName();
				if (pullParser.getEventType() == XmlPullParser.START_TAG) {
					if ("code".equals(tempName))// 编码
					{
						setCode(pullParser.nextText());
					}
					if ("msg".equals(tempName)) {
						setMsg(pullParser.nextText());
					}
					if ("element".equals(tempName)) {
						// Each element start tag begins a new entity, and its end tag adds it to
						// the list.
						ctEntity = new CompanyEntity();
					}
					if ("coid".equals(tempName)) {
						String numStr = pullParser.nextText();
						if (StringUtils.isNumeric(numStr)) {
							// Parsed as an int, so "12" gives 12, while digits beyond int range
							// throw and the outer catch ends parsing.
							ctEntity.setCoid(Integer.parseInt(numStr));
						}
					}
					if ("logo".equals(tempName)) {
						ctEntity.setLogo(pullParser.nextText());
					}
					if ("coname".equals(tempName)) {
						ctEntity.setConame(pullParser.nextText());
					}
					if ("producekey".equals(tempName)) {
						ctEntity.setProducekey(pullParser.nextText());
					}
					if ("trade".equals(tempName)) {
						String numStr = pullParser.nextText();
						if (StringUtils.isNumeric(numStr)) {
							ctEntity.setTrade(Integer.parseInt(numStr));
						}
					}
					if ("cocity".equals(tempName)) {
						String numStr = pullParser.nextText();
						if (StringUtils.isNumeric(numStr)) {
							ctEntity.setCocity(Integer.parseInt(numStr));
						}
					}
				}
				if (pullParser.getEventType() == XmlPullParser.END_TAG) {
					if ("element".equals(tempName)) {
						if (null != ctEntity) {
							list.add(ctEntity);
							ctEntity = null;
						}
					}
					if ("xml".equals(tempName)) {
						// True when the code is null, empty or anything but "0"; code "1" with msg
						// "x" shows the toast "x".
						if (!StringUtils.isNotEmpty(getCode()) || !"0".equals(getCode())
						){
							if(StringUtils.isNotEmpty(getMsg()))
								UIUtil.toastByText(getMsg(), Toast.LENGTH_SHORT);
						}
					}
				}
				pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getCode() {
		return code;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}

}
