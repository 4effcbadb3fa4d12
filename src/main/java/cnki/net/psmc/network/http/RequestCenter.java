/*
 * Builds and dispatches the app's HTTP calls. Each static method fills request parameters, a JSON
 * string or a multipart body, and picks auth headers. It then hands an OkHttp request to
 * CommonOkHttpClient with a DisposeDataHandle that pairs the caller's listener with the model
 * class the reply is meant for. Most calls go through getRequest and postRequest, which send the
 * current OAuth access token twice: as a token header and as an LID cookie. The OAuth variants
 * send it only as an accesstoken header. No state is kept here; the user id and token are read
 * from CommonUtil on every call, and results reach callers only through the listener.
 */
package cnki.net.psmc.network.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cnki.net.psmc.moudle.contribute.BaseContributeMoudle;
import cnki.net.psmc.moudle.contribute.ContributeMoudle;
import cnki.net.psmc.moudle.contribute.rename.BaseRenameMoudle;
import cnki.net.psmc.moudle.detail.BaseAbstractMoudle;
import cnki.net.psmc.moudle.detail.BaseJsDataMoudle;
import cnki.net.psmc.moudle.detail.DetailJsDataMoudle;
import cnki.net.psmc.moudle.folder.AllFoldersModel;
import cnki.net.psmc.moudle.folder.AllNotesByTimeModel;
import cnki.net.psmc.moudle.folder.AssemblerModel;
import cnki.net.psmc.moudle.folder.DigestByTimeModel;
import cnki.net.psmc.moudle.home.BaseHomeStudyStaticsMoudle;
import cnki.net.psmc.moudle.label.AddBaseResModule;
import cnki.net.psmc.moudle.label.BaseSignModel;
import cnki.net.psmc.moudle.label.DelResModule;
import cnki.net.psmc.moudle.login.OAuthRspCnkiLoginMoudle;
import cnki.net.psmc.moudle.login.OAuthRspMoudle;
import cnki.net.psmc.moudle.login.OAuthRspUserInfoMoudle;
import cnki.net.psmc.moudle.main.BaseHotWordMoudle;
import cnki.net.psmc.moudle.main.BaseMainDataMoudle;
import cnki.net.psmc.moudle.main.BaseRecommendDataMoudle;
import cnki.net.psmc.moudle.search.AddFileToSpecialMoudle;
import cnki.net.psmc.moudle.search.BaseSearchMoudle;
import cnki.net.psmc.moudle.study.AddStudyResponseModel;
import cnki.net.psmc.moudle.study.AllCourseModel;
import cnki.net.psmc.moudle.study.StudyDetailLabelModel;
import cnki.net.psmc.moudle.study.StudyDetailModel;
import cnki.net.psmc.service.LBS;
import cnki.net.psmc.util.CommonUtil;

import com.net.cnki.wrllibrary.network.okhttp.CommonOkHttpClient;
import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataHandle;
import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataListener;
import com.net.cnki.wrllibrary.network.okhttp.request.CommonRequest;
import com.net.cnki.wrllibrary.network.okhttp.request.RequestParams;
import com.net.cnki.wrllibrary.util.choosePhoto.entity.PhotoEntry;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送具体的Http请求，包括请求的头信息，请求的封装
 */
public class RequestCenter {
    /**
     * 统一的请求
     */
    public static void postRequest(String url, RequestParams params, DisposeDataListener listener, Class<?> clazz) {
        // Headers.of takes alternating name/value pairs and rejects null values, so a null token
        // makes this line throw before any request is built.
        Headers headers = Headers.of("token", CommonUtil.getOAuthAccessToken(), "cookie", "LID=" + CommonUtil.getOAuthAccessToken());
        // clazz is handed to DisposeDataHandle as the target type for the reply; several callers
        // in this class pass null when they need no model.
        CommonOkHttpClient.post(CommonRequest.createPostRequest(headers, url, params), new DisposeDataHandle(listener, clazz));
    }

    /**
     * 统一的请求
     */
    public static void getRequest(String url, RequestParams params, DisposeDataListener listener, Class<?> clazz) {
        // params go to CommonRequest.createGetRequest to become the query. Callers that format the
        // query into url themselves pass null.
        Headers headers = Headers.of("token", CommonUtil.getOAuthAccessToken(), "cookie", "LID=" + CommonUtil.getOAuthAccessToken());
        CommonOkHttpClient.get(CommonRequest.createGetRequest(headers, url, params), new DisposeDataHandle(listener, clazz));
    }

    /**
     * 统一的请求
     */
    public static void getOAuthRequest(String url, RequestParams params, DisposeDataListener listener, Class<?> clazz) {
        // OAuth endpoints get the token only under the accesstoken header, with no cookie.
        Headers headers = Headers.of("accesstoken", CommonUtil.getOAuthAccessToken());
        CommonOkHttpClient.get(CommonRequest.createGetRequest(headers, url, params), new DisposeDataHandle(listener, clazz));
    }

    /**
     * 统一的请求
     */
    public static void postOAuthRequest(String url, RequestParams params, DisposeDataListener listener, Class<?> clazz) {
        Headers headers = Headers.of("accesstoken", CommonUtil.getOAuthAccessToken());
        CommonOkHttpClient.post(CommonRequest.createPostRequest(headers, url, params), new DisposeDataHandle(listener, clazz));

    }

    /**
     * 删除
     */
    public static void deleteOAuthRequest(String url, RequestParams params, DisposeDataListener listener, Class<?> clazz) {
        Headers headers = Headers.of("accesstoken", CommonUtil.getOAuthAccessToken());
        // The DELETE method is set when CommonRequest.createRequest builds the request, which is
        // then handed to CommonOkHttpClient.post for dispatch.
        CommonOkHttpClient.post(CommonRequest.createRequest("DELETE", headers, url, params), new DisposeDataHandle(listener, clazz));
    }


    /**
     * 统一的请求
     */
    public static void getHeadRequest(Headers headers, String url, RequestParams params, DisposeDataListener listener, Class<?> clazz) {
        // The caller supplies the whole header set and no token is added here; getSearch relies on
        // this to send the headers built by CommonUtil.getSearchHeaders.
        CommonOkHttpClient.get(CommonRequest.createGetRequest(headers, url, params), new DisposeDataHandle(listener, clazz));
    }

    /**
     * 发送
     */
    public static void postHeadRequest(Headers headers, String url, RequestParams params, DisposeDataListener listener, Class<?> clazz) {
        // POST form of getHeadRequest; the request carries exactly the headers the caller passed.
        CommonOkHttpClient.post(CommonRequest.createPostRequest(headers, url, params), new DisposeDataHandle(listener, clazz));
    }

    /**
     * post数组形式的json数据
     */
    public static Request createJsonArrayRequest(Headers headers, String url, String json) {
        // The json string becomes the body unchanged with a UTF-8 JSON content type, so any JSON
        // text works. addStudyGroup passes a single object rather than an array.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request.Builder requestBuilder = new Request.Builder().url(url).post(body);
        // Null headers are allowed and leave the request with no extra headers.
        if (headers != null) {
            requestBuilder.headers(headers);
        }
        // Logs each target URL under the ch_json tag.
        Log.i("ch_json", "url-->" + url);
        // Only builds the request; callers must pass it to CommonOkHttpClient.post themselves.
        return requestBuilder.build();
    }

    /**
     * OAuth登录
     */
    public static void oauth_login(String userName, String password, DisposeDataListener listener) {
        // The timestamp is read once and used both as a parameter and as input to
        // CommonUtil.OAuth_Password, so the sent value and the one used for the password always
        // match.
        String timestamp = CommonUtil.getTimestap();
        RequestParams params = new RequestParams();
        params.put("appid", "YOUR_APP_ID");
        params.put("timestamp", timestamp);
        params.put("username", userName);
        params.put("password", CommonUtil.OAuth_Password(password, timestamp));
        // Coordinates are turned into text with + "" from whatever LBS holds when login runs.
        params.put("longitude", LBS.LONGITUDE + "");
        params.put("latitude", LBS.LATITUDE + "");

        // Login goes through postRequest, so whatever token is stored at that moment is also
        // attached as header and cookie. The reply is parsed as OAuthRspCnkiLoginMoudle.
        RequestCenter.postRequest("https://sso.studyhub.example/oauth/api/oauth/password", params,
                listener, OAuthRspCnkiLoginMoudle.class);
    }

    /**
     * OAuth获取用户信息
     */
    public static void getOAuthUserInfo(DisposeDataListener listener) {
        // The token appears twice: in the URL path here, and in the accesstoken header added by
        // getOAuthRequest. No query parameters are sent.
        getOAuthRequest("http://sso.studyhub.example:8040/api/user/accessToken/" + CommonUtil.getOAuthAccessToken()
                        + "/withAccountType",
                null, listener, OAuthRspUserInfoMoudle.class);
    }

    /**
     * Encodes the bitmap as JPEG into memory and posts it as a single multipart field named data,
     * with file name photo.jpeg. The headers come from CommonUtil.getOAuthHeaders.
     */
    @SuppressWarnings("rawtypes")
    public static void uploadPortrait(Bitmap bitmap,
                                      DisposeDataListener listener, Class clazz) {
        // A null bitmap ends the call silently and the listener is never invoked, so a caller
        // waiting on it gets neither success nor failure.
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Quality 100 keeps full JPEG quality, and the whole encoded image is held in memory as a
        // byte array before upload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] byteArray = outputStream.toByteArray();
        CommonUtil.getSSOUserToken();

        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("data", "photo.jpeg", RequestBody.create(MediaType.parse("image/jpeg"), byteArray))
                .build();
        // Uses CommonUtil.getOAuthHeaders instead of the token/cookie pair that postRequest would
        // add.
        Request request = new Request.Builder()
                .headers(CommonUtil.getOAuthHeaders())
                .url("http://sso.studyhub.example/sso/m/portrait")
                .post(requestBody)
                .build();
        CommonOkHttpClient.post(request, new DisposeDataHandle(listener, clazz));
    }

    /**
     * 搜索请求
     */
    public static void getSearch(String type, String key, String pageIndex, String order, DisposeDataListener listener) {
        // keyMap only feeds CommonUtil.getSearchHeaders. LinkedHashMap keeps the insertion order
        // type, fields, query, group, order, so the header builder always sees the entries in that
        // sequence.
        Map<String, String> keyMap = new LinkedHashMap<>();
        keyMap.put("type", type);
        String fields = "Title,Summary,Creator,Date,DownloadedTimes,FileName,KeyWords,TableName,Dbcode";
        keyMap.put("fields", fields);
        // The header map gets the raw key and order, while the query parameters below get
        // URL-encoded copies of the same values.
        keyMap.put("query", key);
        keyMap.put("group", "");
        keyMap.put("order", order);

        // type is placed in the URL path and is also sent in the header map.
        String searchUrl = String.format("http://api.lookup.example/v20/api/db/%s", type);
        RequestParams params = new RequestParams();
        // Java always supports UTF-8, so the catch is not expected to run. If it did, the request
        // would still go out with only the parameters put before the failure.
        try {
            params.put("fields", fields);
            // URLEncoder turns spaces into '+'. A null key or order throws NullPointerException
            // here, and that exception is not caught by this block.
            params.put("query", URLEncoder.encode(key, "utf-8"));
            params.put("group", "");
            params.put("order", URLEncoder.encode(order, "utf-8"));
            // pageIndex is sent unchanged as start, paired with a fixed length of 15.
            params.put("start", pageIndex);
            params.put("length", "15");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        getHeadRequest(CommonUtil.getSearchHeaders(keyMap), searchUrl, params, listener, BaseSearchMoudle.class);
    }

    /**
     * 用于首页活动列表
     */
    public static void getActivities(DisposeDataListener listener) {
        // The URL is fixed, with no parameters and no response model class.
        String url = "http://mobile.studyhub.example/psmcapi/api/v1.0/activity/get";
        getRequest(url, null, listener, null);
    }

    /**
     * 签到
     */
    public static void submitCheck(DisposeDataListener listener) {
        // Check-in is a GET with no parameters; the user is identified only by the token header
        // and cookie that getRequest adds.
        String url = "http://mobile.studyhub.example/psmcapi/api/v1.0/clock/clock";
        getRequest(url, null, listener, null);
    }

    /**
     * 获取签到
     */
    public static void getCheck(DisposeDataListener listener) {
        // Reads the check-in records, again identified only through the token sent by getRequest.
        String url = "http://mobile.studyhub.example/psmcapi/api/v1.0/clock/getuserclocks";
        getRequest(url, null, listener, null);
    }

    /**
     * 获取首页学习统计
     */
    public static void getHomeStatistics(DisposeDataListener listener) {
        String url = "http://mobile.studyhub.example/psmcapi/api/v1.0/Study/GetHomeStatistics";
        final RequestParams requestParams = new RequestParams();
        // The user id is read from CommonUtil at call time and sent as a query parameter.
        requestParams.put("userId", CommonUtil.getSSOUserID());
        getRequest(url, requestParams, listener, BaseHomeStudyStaticsMoudle.class);
    }

    /**
     * Fetches one page of projects for the current user. index is the page number turned into
     * text, and the page size is fixed at 10.
     */
    public static void getAssembleAndProject(int index, DisposeDataListener listener) {
        String assembleAndProjectListRequestUrl = "http://mobile.studyhub.example/psmcapi/api/v1.0/AssemblyAndProject/GetProject";
        final RequestParams params = new RequestParams();
        params.put("userId", CommonUtil.getSSOUserID());
        params.put("pageIndex", index + "");
        params.put("pageSize", "10");
        getRequest(assembleAndProjectListRequestUrl, params, listener, BaseContributeMoudle.class);
    }

    /**
     * Renames a project by posting all of its current fields back, with only Name taken from name.
     * The other values are copied from moudle, so they must already hold the project's current
     * data.
     */
    public static void editContributeName(String name, ContributeMoudle moudle, DisposeDataListener listener) {
        String url = "http://mobile.studyhub.example/psmcapi/api/v1.0/Project/EditProject";
        final RequestParams params = new RequestParams();
        params.put("creater", moudle.creater);
        params.put("Name", name);
        params.put("id", moudle.id);
        params.put("Description", moudle.description);
        params.put("startTime", moudle.startTime);
        params.put("endTime", moudle.endTime);
        postRequest(url, params, listener, BaseRenameMoudle.class);
    }

    /**
     * A GET request is built only to obtain its URL with userId and projectId encoded as a query
     * string. That URL is then posted with no body parameters, so all the data travels in the
     * query.
     */
    public static void deleteContribute(String id, DisposeDataListener listener) {
        String url = "http://mobile.studyhub.example/psmcapi/api/v1.0/Project/DeleteProject";
        final RequestParams params = new RequestParams();
        params.put("userId", CommonUtil.getSSOUserID());
        params.put("projectId", id);
        postRequest(CommonRequest.createGetRequest(url, params).url().toString(), null, listener, null);
    }

    /**
     * Asks for one page of six hot words with order fixed at 2.
     */
    public static void getHotWord(int pageIndex, DisposeDataListener listener) {
        String hotWordRequestUrl = "http://mobile.studyhub.example/psmcapi/api/v1.0/SmartData/GetHotWord";
        final RequestParams params = new RequestParams();
        params.put("userId", CommonUtil.getSSOUserID());
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", "6");
        params.put("order", "2");
        getRequest(hotWordRequestUrl, params, listener, BaseHotWordMoudle.class);
    }

    /**
     * Lists files for one hot word for the current user, ten per page.
     */
    public static void getFileByHotWord(String hotWord, int pageIndex, DisposeDataListener listener) {
        String baseMainRequestUrl = "http://mobile.studyhub.example/psmcapi/api/v1.0/KnsSearch/GetFileByHotword";
        final RequestParams params = new RequestParams();
        params.put("userId", CommonUtil.getSSOUserID());
        params.put("hotWord", hotWord);
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", "10");
        getRequest(baseMainRequestUrl, params, listener, BaseMainDataMoudle.class);
    }

    /**
     * Unlike the other home-page calls, no userId is added; the user is known only through the
     * token sent by getRequest.
     */
    public static void getRecommendData(int pageIndex, DisposeDataListener listener) {
        String url = "http://mobile.studyhub.example/psmcapi/api/v1.0/SmartData/NewGetRecommendFile";
        final RequestParams params = new RequestParams();
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", "10");
        getRequest(url, params, listener, BaseRecommendDataMoudle.class);
    }

    /**
     * toGroupId is appended to the URL as given. json is sent as the body through
     * CommonRequest.createJsonRequest, which takes the raw token rather than a Headers object.
     */
    public static void addToSpecial(String id, String json, DisposeDataListener listener) {
        String url = "http://mobile.studyhub.example/psmcapi/api/v1.0/StudyLearn/AddLearnToStudy?toGroupId=" + id;
        CommonOkHttpClient.post(CommonRequest.createJsonRequest(CommonUtil.getOAuthAccessToken(), url, json),
                new DisposeDataHandle(listener, AddFileToSpecialMoudle.class));
    }

    public static void getAllCourse(DisposeDataListener listener) {
        // The user id is formatted straight into the query string, and getRequest receives no
        // params.
        String allCourseReqUrl = String.format("http://mobile.studyhub.example/psmcapi/api/v1.0/StudyGroup/GetAllStudyGroupInfos?userId=%s", CommonUtil.getSSOUserID());
        getRequest(allCourseReqUrl, null, listener, AllCourseModel.class);
    }

    /**
     * 添加学习分组
     */
    public static void addStudyGroup(String groupName, String parentId, DisposeDataListener listener) {
        // Builds a single JSON object and sends it through createJsonArrayRequest, which accepts
        // any JSON text.
        String addStudyUrl = "http://mobile.studyhub.example/psmcapi/api/v1.0/StudyGroup/AddStudyGroupInfo";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("GroupName", groupName);
            // ParentId is left out entirely when parentId is null or empty. For example, groupName
            // "Math" with parentId "" sends {"GroupName":"Math"}.
            if (parentId != null && !parentId.isEmpty()) {
                jsonObject.put("ParentId", parentId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the token header is sent, without the LID cookie that getRequest and postRequest
        // add.
        Headers headers = Headers.of("token", CommonUtil.getOAuthAccessToken());

        CommonOkHttpClient.post(createJsonArrayRequest(headers, addStudyUrl, jsonObject.toString()),
                new DisposeDataHandle(listener, AddStudyResponseModel.class));
    }

    /**
     * 获取所有课程标签
     */
    public static void getStudyLabel(String groupId, DisposeDataListener listener) {
        // groupId is formatted into the query string as text; a null groupId becomes the text
        // null.
        String url = String.format("http://mobile.studyhub.example/psmcapi/api/v1.0/StudyLearn/GetStudyFileLabel?groupId=%s", groupId);
        getRequest(url, null, listener, StudyDetailLabelModel.class);
    }

    /**
     * 获取最近课程 全部课程 详情
     */
    public static void getNearlyCourse(int index, DisposeDataListener listener) {
        // %d writes index in decimal and the page size is fixed at 20. For example, index 3
        // produces ...&index=3&pageSize=20.
        String url = String.format("http://mobile.studyhub.example/psmcapi/api/v1.0/StudyLearn/GetStudyLearnByUserId?userId=%s&index=%d&pageSize=20",
                CommonUtil.getSSOUserID(), index);
        getRequest(url, null, listener, StudyDetailModel.class);

    }

    /**
     * 获取标签下的数据
     */
    public static void getStudyLearn(boolean isLabel, String labelId, boolean timeSort, String groupId, String key, int index, DisposeDataListener listener) {
        // A null key is replaced by an empty string, because string concatenation would otherwise
        // append the text null to keyWord.
        if (key == null) {
            key = "";
        }
        String url = String.format("http://mobile.studyhub.example/psmcapi/api/v1.0/StudyLearn/GetStudyLearn?userId=%s&groupId=%s&index=%d&pageSize=20",
                CommonUtil.getSSOUserID(), groupId, index);
        // The label and keyword filters are exclusive: when isLabel is true only labelId is
        // appended and key is ignored. labelId is not null-checked, so a null labelId is sent as
        // the text null.
        if (isLabel) {
            url += "&labelId=" + labelId;
        } else {
            url += "&keyWord=" + key;
        }
        // timeSort selects orderBy=4, otherwise orderBy=2. For example, isLabel=false, key "ai"
        // and timeSort=true end the URL with &keyWord=ai&orderBy=4.
        if (timeSort) {
            url += "&orderBy=4";
        } else {
            url += "&orderBy=2";
        }
        getRequest(url, null, listener, StudyDetailModel.class);
    }

    public static void getAllFolders(String parentId, String searchKey, DisposeDataListener listener) {
        // Null parentId and searchKey become empty strings, because %s would otherwise format null
        // as the text null.
        if (parentId == null) {
            parentId = "";
        }
        if (searchKey == null) {
            searchKey = "";
        }
        // Every argument is formatted as text into the query string, and getRequest receives null
        // params, so nothing else is added.
        String url = String.format("http://mobile.studyhub.example/psmcapi/api/v1.0/Folder/GetFolders?userId=%s&parentId=%s&keyword=%s",
                CommonUtil.getSSOUserID(), parentId, searchKey);
        getRequest(url, null, listener, AllFoldersModel.class);
    }

    /**
     * 获取笔记
     */
    public static void getNotesByTime(int searchType, String searchKey, int pageIndex, DisposeDataListener listener) {
        // searchKey is not null-checked here, so a null key is sent as keyWord=null. Sorting is
        // fixed at desc with ten items per page.
        String url = String.format("http://mobile.studyhub.example/psmcapi/api/v1.0/MyNote/GetNoteList?userId=%s"
                + "&type=%d&keyWord=%s&orderBy=desc&pageIndex=%d&pageSize=10", CommonUtil.getSSOUserID(), searchType, searchKey, pageIndex);
        getRequest(url, null, listener, AllNotesByTimeModel.class);
    }

    /**
     * 获取摘要
     */
    public static void getDigestsByTime(String searchKey, int pageIndex, int searchType, DisposeDataListener listener) {
        // A null key becomes an empty string before formatting, as in getAllFolders.
        if (searchKey == null) {
            searchKey = "";
        }
        // The format arguments follow the placeholder order userId, keyWord, pageIndex, type, so
        // reordering either list swaps values in the URL.
        String url = String.format("http://mobile.studyhub.example/psmcapi/api/v1.0/CentoInfo/GetCentoInfos?userId=%s&keyWord=%s&pageIndex=%d&type=%d&pageSize=10", CommonUtil.getSSOUserID(), searchKey, pageIndex, searchType);
        getRequest(url, null, listener, DigestByTimeModel.class);
    }

    /**
     * 获取所有装配库以及成果
     */
    public static void getAllAssemblyAndProduce(int searchType, String timeType, String searchKey, int pageIndex, DisposeDataListener listener) {
        // A null searchKey becomes empty and a null timeType becomes "0". For example, (1, null,
        // null, 2) produces searchType=1&timeCondition=0&searchKey=&pageIndex=2.
        if (searchKey == null) {
            searchKey = "";
        }
        if (timeType == null) {
            timeType = "0";
        }
        String url = String.format("http://mobile.studyhub.example/psmcapi/api/v1.0/AssemblyAndProject/GetAssemblyAndProjectList?userId=%s"
                + "&searchType=%d&timeCondition=%s&searchKey=%s&pageIndex=%d&pageSize=10", CommonUtil.getSSOUserID(),
                searchType, timeType, searchKey, pageIndex);
        getRequest(url, null, listener, AssemblerModel.class);
    }

    /**
     * 删除笔记
     */
    public static void deleteNotes(String json, DisposeDataListener listener) {
        // The caller builds the JSON naming the notes to delete, and it is posted verbatim. A null
        // class means no response model.
        String url = "http://mobile.studyhub.example/psmcapi/api/v1.0/MyNote/DelNote";
        CommonOkHttpClient.post(createJsonArrayRequest(Headers.of("token", CommonUtil.getOAuthAccessToken()), url, json),
                new DisposeDataHandle(listener, null));
    }

    /**
     * 删除摘要
     */
    public static void deleteDigest(String json, DisposeDataListener listener) {
        // Same pattern as deleteNotes: a caller-built JSON body with the token header only.
        String url = "http://mobile.studyhub.example/psmcapi/api/v1.0/CentoInfo/DeleteCentoInfo";
        CommonOkHttpClient.post(createJsonArrayRequest(Headers.of("token", CommonUtil.getOAuthAccessToken()), url, json),
                new DisposeDataHandle(listener, null));
    }

    public static void deleteAssembly(String json, DisposeDataListener listener) {
        // Posts the caller's JSON to the assembly delete endpoint with the token header and no
        // response model.
        String url = "http://mobile.studyhub.example/psmcapi/api/v1.0/AssemblyAndProject/DelAssembly";
        CommonOkHttpClient.post(createJsonArrayRequest(Headers.of("token", CommonUtil.getOAuthAccessToken()), url, json),
                new DisposeDataHandle(listener, null));
    }

    public static void deleteProduce(String json, DisposeDataListener listener) {
        // Hits the same endpoint as deleteContribute, but here the data travels as a JSON body
        // instead of a query string.
        String url = "http://mobile.studyhub.example/psmcapi/api/v1.0/Project/DeleteProject";
        CommonOkHttpClient.post(createJsonArrayRequest(Headers.of("token", CommonUtil.getOAuthAccessToken()), url, json),
                new DisposeDataHandle(listener, null));
    }

    /**
     * Wraps one file description in a one-element JSON array and posts it to the same add-to-study
     * endpoint that addToSpecial uses, with the same response model.
     */
    public static void addFileToStudy(String dbCode, String fileCode, String fileSourceType, String tableName, String toGroupId, DisposeDataListener listener) {
        // [{"dbCode": "", "tableCode": "", "fileCode": "", "fileSourceType": ""}]
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dbCode", dbCode);
            // The tableName argument is sent under the key tableCode.
            jsonObject.put("tableCode", tableName);
            jsonObject.put("fileCode", fileCode);
            jsonObject.put("fileSourceType", fileSourceType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Even a single file is wrapped in an array, matching the list shape in the comment above.
        jsonArray.put(jsonObject);
        String json = jsonArray.toString();
        String url = "http://mobile.studyhub.example/psmcapi/api/v1.0/StudyLearn/AddLearnToStudy?toGroupId=" + toGroupId;
        CommonOkHttpClient.post(CommonRequest.createJsonRequest(CommonUtil.getOAuthAccessToken(), url, json),
                new DisposeDataHandle(listener, AddFileToSpecialMoudle.class));

    }

    /**
     * 获取标签
     */
    public static void getLabelByStudyId(String studyId, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        // The study id is sent as a query parameter through getRequest, which also adds the token
        // header and cookie.
        params.put("studyId", studyId);
        String url = "http://studyhub.example/read/LitNotes/GetNoteExtByStudyId";
        getRequest(url, params, listener, BaseSignModel.class);
    }

    /**
     * 获取标签
     */
    public static void getLabelByFileCode(String fileCode, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        // The wire parameter name is the lower-case filecode.
        params.put("filecode", fileCode);
        String url = "http://studyhub.example/read/LitNotes/GetLitSignsByFileCode";
        getRequest(url, params, listener, BaseSignModel.class);
    }

    /**
     * 添加标签
     * dbCode	是	String	文件来源库	"BJTXGG2017"
     * filecode	否	String	文件编码	"YNSJG20172710000000062"
     * fileSourceType	是	int	文件来源	1文献 2会议 3科研成果 4专家 5基金
     * signLabel	是	string	手工标签	上海 天气
     * tableName	是	string	文件编码标识编码	"CPFD"
     * topic	是	string	文稿标题
     */
    public static void addLabel(String dbCode, String fileCode, String fileSourceType, String signLabel,
                                String tableName, String topic, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("dbCode", dbCode);
        params.put("filecode", fileCode);
        // A null fileSourceType falls back to "1", which the table above lists as the literature
        // source.
        params.put("fileSourceType", fileSourceType == null ? "1" : fileSourceType);
        params.put("signLabel", signLabel);
        params.put("tableName", tableName);
        params.put("topic", topic);
        String url = "http://studyhub.example/read/LitNotes/SetFileSignStudy";
        postRequest(url, params, listener, AddBaseResModule.class);
    }

    /**
     * 删除标签
     * dbCode	是	String	文件来源库	"GXYZC"
     * filecode	否	String	文件编码	"SJHXY20170309398433"
     * fileSouceType	是	int	文件来源	1文献 2会议 3科研成果 4专家 5基金
     * signId	否	int	标签ID
     * studyId	否	string	学习笔记ID
     */
    public static void delLabel(String dbCode, String filecode, String fileSouceType, String signId,
                                String studyId, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("dbCode", dbCode);
        params.put("filecode", filecode);
        // The key is spelled fileSouceType, as in the table above; changing the spelling changes
        // what the server receives.
        params.put("fileSouceType", fileSouceType == null ? "1" : fileSouceType);
        params.put("signId", signId);
        params.put("studyId", studyId);
        String url = "http://studyhub.example/read/LitNotes/DeleteFileSign";
        postRequest(url, params, listener, DelResModule.class);
    }

    /**
     * dbCode	否	String	数据库	"CJFDLAST2016"
     * fileCode	是	String	文件编码	"HNAR201611021"
     * from	否	String	来源	搜索结果的话是SearchResult或者LiteratureList，文献列表是分类_HNAR_SY
     * fileSourceType	否	int	文件来源类型1文献
     * sourceType	是	int	笔记来源类型0新增笔记,1参考文献标黄
     * noteStatus	是	int	笔记状态0新增，1笔记修改，2标黄文字编辑，3标黄样式修改，4标签修改
     * content	否	String	笔记内容
     * endoffset	否	String
     * nid	否	String
     * paraid	否	Int
     * quote	否	String
     * sectionId	否	String
     * literatureid	否	String	起始元素
     * startoffset	否	String
     * type	否	String	标注和笔记的区别是0标注1笔记
     * menuType	是	String	是划线还是删除线，010101是划线，000000删除线
     * signStr	否	String	文稿标签
     * tableName	否	String	文稿CODE
     * topic	否	String	文稿标题
     */
    public static void addNewStudyNote(DetailJsDataMoudle moudle, List<PhotoEntry> entries, String content,
                                       DisposeDataListener listener) {
        // Images and text share one multipart form: each picture becomes a files part, and every
        // parameter follows as a plain text field.
        final MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // entries must be non-null; an empty list sends the note with no image parts.
        for (int i = 0; i < entries.size(); i++) {
            Bitmap bitmap = BitmapFactory.decodeFile(entries.get(i).getPath());
            // Paths BitmapFactory cannot decode give null and are skipped without telling the
            // caller.
            if (bitmap == null) {
                continue;
            }
            // Each image is first scaled by CommonUtil.compressScale, then encoded as JPEG at
            // quality 100. Every image part uses the same file name, photo.jpeg.
            bitmap = CommonUtil.compressScale(bitmap);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            byte[] byteArray = outputStream.toByteArray();
            builder.addFormDataPart("files", "photo.jpeg", RequestBody.create(MediaType.parse("image/jpeg"), byteArray));
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("dbCode", moudle.dbCode);
        requestParams.put("fileCode", moudle.fileCode);
        requestParams.put("from", moudle.from);
        requestParams.put("fileSourceType", moudle.fsType);
        // sourceType and noteStatus are fixed at 0, which the table above defines as a newly added
        // note.
        requestParams.put("sourceType", "0");
        requestParams.put("noteStatus", "0");
        requestParams.put("content", content);
        // Offsets are turned into text with + "". moudle.note must be non-null, or this line
        // throws before anything is sent.
        requestParams.put("endoffset", moudle.note.EndOffset + "");
        requestParams.put("nid", moudle.note.Id);
        requestParams.put("paraid", moudle.note.ParagraphId);
        requestParams.put("quote", moudle.note.Quote);
        requestParams.put("sectionId", moudle.note.SectionId);
        requestParams.put("literatureid", moudle.note.SourceId);
        requestParams.put("startoffset", moudle.note.StartOffset + "");
        requestParams.put("type", moudle.note.type + "");
        requestParams.put("menuType", moudle.menuType);
        requestParams.put("signStr", moudle.signStr);
        requestParams.put("tableName", moudle.tableName);
        requestParams.put("topic", moudle.topic);

        if (requestParams != null) {
            // Each urlParams entry is copied as a text form field after the image parts.
            for (Map.Entry<String, String> entry : requestParams.urlParams.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        String url = "http://studyhub.example/read/Mobile/AddNote";
        // The token header and LID cookie are built by hand because this multipart request does
        // not go through postRequest.
        Headers headers = Headers.of("token", CommonUtil.getOAuthAccessToken(), "cookie", "LID=" + CommonUtil.getOAuthAccessToken());
        Request request = new Request.Builder()
                .headers(headers)
                .url(url)
                .post(builder.build())
                .build();
        CommonOkHttpClient.post(request, new DisposeDataHandle(listener, BaseJsDataMoudle.class));
    }

    /**
     * 分页获取摘要
     */
    public static void getDetailAbstract(int pageIndex, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("pageIndex", pageIndex + "");
        // Posts one page of 25 items as form parameters through postRequest.
        params.put("pageSize", "25");
        postRequest("http://studyhub.example/read/Common/SearchCentos", params, listener, BaseAbstractMoudle.class);
    }

    /**
     * 二维码绑定
     */
    public static void bindUserToCode(String url, String qrParams, DisposeDataListener listener) {
        // The timestamp is read once and sent with the fixed appid and the scanned QR parameter.
        String timestamp = CommonUtil.getTimestap();
        RequestParams params = new RequestParams();
        params.put("timestamp", timestamp);
        params.put("appid", "YOUR_APP_ID");
        params.put("qrparam", qrParams);
        // The token travels as a form field rather than a header, because createRequest is given
        // null headers below.
        params.put("token", CommonUtil.getOAuthAccessToken());
        // The target url comes from the caller rather than being fixed here, and the method name
        // is passed in lower case as "post".
        CommonOkHttpClient.post(CommonRequest.createRequest("post", null, url, params), new DisposeDataHandle(listener, OAuthRspMoudle.class));
    }

}
