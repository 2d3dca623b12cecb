/*
 * Converts memo content between a list of MemoMsgEntity parts and text forms: an XML MsgData
 * document for sending, a tagged labContent string parsed back into parts, and a plain preview
 * title. Part type 0 is text, and types 3, 5 and 6 are the kinds the title shows as image, voice
 * and file placeholders. getListUrl and getFileSize inspect a part list: the first finds parts
 * whose url lacks http, and the second counts the parts of one type. getInstance creates one
 * shared instance on first use, and it holds no per-call state.
 */
package com.id10000.ui.notice.entity;

import com.id10000.frame.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MemoUtils {

	public static MemoUtils memoUtils;

	public static MemoUtils getInstance() {
		if (memoUtils == null) {
			memoUtils = new MemoUtils();
		}
		return memoUtils;
	}

	/**
	 * Picks the non-text parts whose url does not contain http; i counts every part, text
	 * included, so it matches the input index: for a text part, an image with a local url and an
	 * image whose url contains http, the result is one entry with i = 1.
	 */
	public List<MemoFileEntity> getListUrl(ArrayList<MemoMsgEntity> list) {
		int i = 0;
		String url = "";
		List<MemoFileEntity> ls = new ArrayList<MemoFileEntity>();
		for (MemoMsgEntity msgEntity : list) {
			if (msgEntity.getType() != 0) {
				url = msgEntity.getUrl();
				if (!url.contains("http")) {
					MemoFileEntity entity = new MemoFileEntity();
					entity.i = i;
					entity.url = url;
					ls.add(entity);
				}
			}
			i++;
		}
		return ls;
	}
	// 解析还原 labContent

	public ArrayList<MemoMsgEntity> getListContent(String labContent, ArrayList<MemoMsgEntity> listFirst) {
		// In labContent, <i>n</i>, <v>n</v> or <f>n</f> stands for entry n of listFirst and
		// everything else is text; posNum marks where pending text starts, and posCurrent marks
		// where the next < is searched for. Trace of ab<i>1</i>cd: the tag at 2 closes at 6,
		// giving the text part ab, then listFirst[1] (the same object), then posNum 10, and after
		// the loop the trailing text cd.
		ArrayList<MemoMsgEntity> list = new ArrayList<MemoMsgEntity>();
		int posCurrent = 0;
		int posNum = 0;
		int length = labContent.length();
		try {
			while (posCurrent != -1) {
				posCurrent = labContent.indexOf("<", posCurrent);
				if ((posCurrent != -1) && length - posCurrent >= 3) {
					String str = labContent.substring(posCurrent, posCurrent + 3);
					if (str.equals("<i>")) {
						int posEnd = labContent.indexOf("</i>", posCurrent + 3);
						if (posEnd != -1) {
							String view = labContent.substring(posNum, posCurrent);
							if (StringUtils.isNotEmpty(view)) {
								MemoMsgEntity memoMsgEntity = new MemoMsgEntity();
								memoMsgEntity.setType(0);
								memoMsgEntity.setContent(view);
								list.add(memoMsgEntity);
							}
							String viewBean = labContent.substring(posCurrent + 3, posEnd);
							// A non-numeric body is dropped together with its tags; a number
							// outside listFirst throws, the catch ends the scan, and everything
							// from posNum on becomes text.
							if (StringUtils.isNumeric(viewBean)) {
								list.add(listFirst.get(Integer.parseInt(viewBean)));
							}

							// Skip the four-character closing tag: text resumes at posEnd + 4,
							// while the search restarts just past its <.
							posCurrent = posEnd + 1;
							posNum = posEnd + 4;
						} else {
							// A tag without its closing mark is stepped over by one character and
							// stays part of the text.
							posCurrent = posCurrent + 1;
						}

					} else if (str.equals("<v>")) {
						int posEnd = labContent.indexOf("</v>", posCurrent + 3);
						if (posEnd != -1) {
							String view = labContent.substring(posNum, posCurrent);
							if (StringUtils.isNotEmpty(view)) {
								MemoMsgEntity memoMsgEntity = new MemoMsgEntity();
								memoMsgEntity.setType(0);
								memoMsgEntity.setContent(view);
								list.add(memoMsgEntity);
							}
							String viewBean = labContent.substring(posCurrent + 3, posEnd);
							if (StringUtils.isNumeric(viewBean)) {
								list.add(listFirst.get(Integer.parseInt(viewBean)));
							}

							posCurrent = posEnd + 1;
							posNum = posEnd + 4;
						} else {
							posCurrent = posCurrent + 1;
						}

					} else if (str.equals("<f>")) {
						int posEnd = labContent.indexOf("</f>", posCurrent + 3);
						if (posEnd != -1) {
							String view = labContent.substring(posNum, posCurrent);
							if (StringUtils.isNotEmpty(view)) {
								MemoMsgEntity memoMsgEntity = new MemoMsgEntity();
								memoMsgEntity.setType(0);
								memoMsgEntity.setContent(view);
								list.add(memoMsgEntity);
							}
							String viewBean = labContent.substring(posCurrent + 3, posEnd);
							if (StringUtils.isNumeric(viewBean)) {
								list.add(listFirst.get(Integer.parseInt(viewBean)));
							}

							posCurrent = posEnd + 1;
							posNum = posEnd + 4;

						} else {
							posCurrent = posCurrent + 1;
						}

					} else {
						// Any other < is ordinary text.
						posCurrent = posCurrent + 1;
					}

				} else {
					// no tag can start this close to the end
					break;
				}

			}
		} catch (Exception e) {

		}
		// Whatever follows the last tag, or the whole string when no tag matched, becomes one
		// final text part; an empty labContent gives an empty list.
		if (posNum != labContent.length()) {
			MemoMsgEntity memoMsgEntity = new MemoMsgEntity();
			memoMsgEntity.setType(0);
			memoMsgEntity.setContent(labContent.substring(posNum, labContent.length()));
			list.add(memoMsgEntity);
		}
		return list;
	}

	/**
	 * Text parts are added as they are, types 3, 5 and 6 become bracketed placeholders, and any
	 * other type is left out.
	 */
	public String getListTitle(ArrayList<MemoMsgEntity> list) {
		StringBuffer sb = new StringBuffer();
		for (MemoMsgEntity entity : list) {
			if (entity.getType() == 0) {
				sb.append(entity.getContent());
			} else if (entity.getType() == 3) {
				sb.append("[图片]");
			} else if (entity.getType() == 5) {
				sb.append("[语音]");
			} else if (entity.getType() == 6) {
				sb.append("[文件]");
			}
		}
		return sb.toString();

	}

	public String doSendMemo(ArrayList<MemoMsgEntity> list) {
		// Wraps each part in a Data element inside a MsgData root with fixed font attributes;
		// parts whose type is not 0, 3, 5 or 6 are skipped.
		StringBuffer bufferContent = new StringBuffer();
		bufferContent.append("<MsgData underline=\"false\" color=\"0\" font=\"微软雅黑\" size=\"9\" "
				+ "bold=\"false\" italic=\"false\">");
		for (MemoMsgEntity msgEntity : list) {
			if ((msgEntity).getType() == 0) {
				// & is replaced first so that the &lt; and &gt; added next are not turned into
				// &amp;lt; and &amp;gt;.
				String result = msgEntity.getContent()
						.replaceAll("&", "&amp;")
						.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
				bufferContent.append("<Data type=\"0\">").append(result)
						.append("</Data>");

			} else if ((msgEntity).getType() == 3) {
				bufferContent.append("<Data type=\"3\"  w=\""
						+ msgEntity.getW() + "\" h=\"" + msgEntity.getH()
						+ "\" url=\"" + escapeXmlAttr(msgEntity.getUrl())
						+ "\" size=\"" + msgEntity.getSize() + "\"/>");
			} else if ((msgEntity).getType() == 5) {
				bufferContent.append("<Data type=\"5\" time=\""
						+ msgEntity.getTime() + "\"  url=\""
						+ msgEntity.getUrl() + "\" />");
			}else if ((msgEntity).getType() == 6) {
				bufferContent.append("<Data type=\"6\"  url=\""
						+ escapeXmlAttr(msgEntity.getUrl()) + "\" name=\""
						+ escapeXmlAttr(msgEntity.getName()) + "\" size=\""
						+ msgEntity.getSize() + "\" />");

			} 
		}
		bufferContent.append("</MsgData>");
		return bufferContent.toString();
	}
	
	private static String escapeXmlAttr(String s) {
		// For a double-quoted attribute value, & goes first for the same reason as in text, and
		// quotes are escaped too; null comes back as null, which the caller's string concatenation
		// writes as the text null.
		if (s == null) {
			return s;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	public int getFileSize(ArrayList<MemoMsgEntity> list, int type){
		// Counts the parts whose type equals type; an empty list gives 0.
		int i = 0;
		for (MemoMsgEntity entity : list) {
			if(entity.getType() == type){
				i++;
			}
		}
		return i;
	}
}
