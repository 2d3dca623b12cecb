package com.id10000.http;

import com.id10000.db.entity.ApplyTypeEntity;
import com.id10000.db.entity.WorkEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;
import com.id10000.httpCallback.work.GetBossWorkBenchResponse;
import com.id10000.httpCallback.work.GetUserApplyTypeResponse;
import com.id10000.httpCallback.work.WorkbenchResponse;
import com.id10000.ui.AppFragmentNew;
import com.id10000.ui.IdAppAddActivity;
import com.id10000.ui.attendance.AttendanceResultActivity;
import com.id10000.ui.previewwork.PreIdAppAddActivity;
import com.id10000.ui.work.BossCheckLoadActivity;
import com.id10000.ui.work.WorkerActivity;
import com.id10000.ui.work.WorkerFragment;

import java.io.StringReader;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 工作台相关请求：工作台体检、申请类型、工作台红点、OA主界面红点。
 * Every receiver may be null; only the ones given are told about the reply.
 */
public class WorkHttp {
    public static WorkHttp workHttp;

    public static WorkHttp getInstance() {
        if (null == workHttp) {
            workHttp = new WorkHttp();
        }
        return workHttp;
    }

    /**
     * 工作台（体检结果与心灵鸡汤），结果由 WorkbenchResponse 存库
     */
    public HttpHandler<String> workbench(final FinalDb db, final BossCheckLoadActivity bossActivity,
            final WorkerActivity workerActivity, final AttendanceResultActivity attendanceActivity) {
        String url = URI.getRequestUrl(URI.Address.WORKBENCH);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", StringUtils.getUid());
        params.addQueryStringParameter("coid", StringUtils.getCoid() + "");
        HttpUtils http = new HttpUtils();
        HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                            XmlPullParser parser = xmlPullParserFactory.newPullParser();
                            parser.setInput(new StringReader(responseInfo.result));
                            WorkbenchResponse workbenchResp = new WorkbenchResponse(db);
                            WorkEntity wEntity = workbenchResp.httpCallBack(parser);
                            if (null != workerActivity) {
                                workerActivity.setwEntity(wEntity);
                            }
                            if (null != attendanceActivity) {
                                attendanceActivity.setSoulsoup(wEntity);
                            }
                            // 体检页从库里重新读取结果再开始动画
                            if (null != bossActivity) {
                                bossActivity.start();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (null != bossActivity) {
                                bossActivity.fail();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        if (null != bossActivity) {
                            bossActivity.fail();
                        }
                    }

                });
        if (null != bossActivity) {
            bossActivity.addHttpHandler(handler);
        }
        return handler;
    }

    /**
     * 功能类型（申请、请假、报销的类型列表），结果由 GetUserApplyTypeResponse 存库
     */
    public HttpHandler<String> getUserApplyType(final FinalDb db, final WorkerActivity workerActivity,
            final AttendanceResultActivity attendanceActivity, final WorkerFragment workerFragment) {
        String url = URI.getRequestUrl(URI.Address.GETUSERAPPLYTYPE);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", StringUtils.getUid());
        params.addQueryStringParameter("coid", StringUtils.getCoid() + "");
        HttpUtils http = new HttpUtils();
        return http.send(HttpRequest.HttpMethod.GET, url,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                            XmlPullParser parser = xmlPullParserFactory.newPullParser();
                            parser.setInput(new StringReader(responseInfo.result));
                            GetUserApplyTypeResponse applyTypeResp = new GetUserApplyTypeResponse(db);
                            List<ApplyTypeEntity> atList = applyTypeResp.httpCallBack(parser);
                            // 空列表时库里的旧数据不变，界面保留原来的列表
                            if (atList != null && atList.size() > 0) {
                                if (null != workerActivity) {
                                    workerActivity.setAtList(atList);
                                }
                                if (null != attendanceActivity) {
                                    attendanceActivity.setAtList(atList);
                                }
                                if (null != workerFragment) {
                                    workerFragment.setAtList(atList);
                                }
                            }
                        } catch (Exception e) {e.printStackTrace();}
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                    }

                });
    }

    /**
     * 工作台红点
     */
    public HttpHandler<String> getBossWorkBench(final WorkerFragment workerFragment,
            final WorkerActivity workerActivity, final AttendanceResultActivity attendanceActivity) {
        String url = URI.getRequestUrl(URI.Address.GETBOSSWORKBENCH);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", StringUtils.getUid());
        params.addQueryStringParameter("coid", StringUtils.getCoid() + "");
        HttpUtils http = new HttpUtils();
        return http.send(HttpRequest.HttpMethod.GET, url,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                            XmlPullParser parser = xmlPullParserFactory.newPullParser();
                            parser.setInput(new StringReader(responseInfo.result));
                            GetBossWorkBenchResponse bossWorkBenchResp = new GetBossWorkBenchResponse();
                            int[] tip = bossWorkBenchResp.httpCallBack(parser);
                            if (null != workerFragment) {
                                workerFragment.setTip(tip);
                            }
                            if (null != workerActivity) {
                                workerActivity.setTip(tip);
                            }
                            if (null != attendanceActivity) {
                                attendanceActivity.setTip(tip);
                            }
                        } catch (Exception e) {e.printStackTrace();}
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                    }

                });
    }

    /**
     * OA主界面红点。回复里依次是需我审批、考勤统计、需办任务、申请记录、会议目录、员工总结、我的任务的未读数，
     * 对应 updateIdappMsgNum 的 0 到 6。
     */
    public HttpHandler<String> getOaIndexInfo(final AppFragmentNew appFragment,
            final PreIdAppAddActivity preActivity, final IdAppAddActivity idAppActivity) {
        String url = URI.getRequestUrl(URI.Address.GETOAINDEXINFO);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", StringUtils.getUid());
        params.addQueryStringParameter("coid", StringUtils.getCoid() + "");
        HttpUtils http = new HttpUtils();
        return http.send(HttpRequest.HttpMethod.GET, url,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                            XmlPullParser parser = xmlPullParserFactory.newPullParser();
                            parser.setInput(new StringReader(responseInfo.result));
                            int[] msgNums = parseOaIndexInfo(parser);
                            if (null != appFragment) {
                                appFragment.updateIdappMsgNum(msgNums);
                            }
                            if (null != preActivity) {
                                preActivity.updateIdappMsgNum(msgNums);
                            }
                            if (null != idAppActivity) {
                                idAppActivity.updateIdappMsgNum(msgNums);
                            }
                        } catch (Exception e) {e.printStackTrace();}
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                    }

                });
    }

    /**
     * Tags and their places: toexamine 0 (4097), attendance 1 (4096), todotask 2 (4099),
     * myapply 3 (4101), meeting 4 (4105), summery 5 (4102), mytask 6 (4098). A missing or
     * non-numeric tag leaves its count at 0.
     */
    private int[] parseOaIndexInfo(XmlPullParser parser) throws Exception {
        String[] tags = {"toexamine", "attendance", "todotask", "myapply", "meeting", "summery", "mytask"};
        int[] msgNums = new int[tags.length];
        while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String tempName = parser.getName();
                for (int i = 0; i < tags.length; i++) {
                    if (tags[i].equals(tempName)) {
                        String p = parser.nextText();
                        if (StringUtils.isNumeric(p)) {
                            msgNums[i] = Integer.parseInt(p);
                        }
                        break;
                    }
                }
            }
            parser.next();
        }
        return msgNums;
    }
}
