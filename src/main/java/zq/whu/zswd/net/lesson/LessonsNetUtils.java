/*
 * Downloads the user's courses from the campus API, rebuilds the local lessons and courses tables
 * from the reply, and reports an int result code. getCourses first checks for a stored token, then
 * maps the HTTP status: 200 goes to processCorrectMessage, 400 to phrase matching in
 * processWrongMessage, and 401 to a token-expired code. Any other status gives a network error.
 * getWrongInfo turns a code into a user-facing message. From 5 upward these codes differ from
 * InfoNetUtils, so the two sets cannot be used interchangeably.
 */
package zq.whu.zswd.net.lesson;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zq.whu.zswd.db.CoursesDatabaseUtils;
import zq.whu.zswd.db.LessonsDatabaseUtils;
import zq.whu.zswd.net.CustomNetUtils;
import zq.whu.zswd.nodes.lessons.Courses;
import zq.whu.zswd.nodes.lessons.Lessons;
import zq.whu.zswd.tools.DateTools;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.tools.StringTools;
import zq.whu.zswd.ui.MyApplication;

/**
 * @description: 获取课程信息的网络工具类
 */
public class LessonsNetUtils {

    public static final int LESSONS_SUCCEED = 0;//获取成功
    public static final int LESSONS_EDU_PWD_ERROR = 1;//教务系统密码错误
    public static final String LESSONS_EDU_PWD_ERROR_WRONG = "educational system password error";
    public static final int LESSONS_EDU_CAPTCHA_ERROR = 2;//教务系统验证码错误
    public static final String LESSONS_EDU_CAPTCHA_ERROR_WRONG = "educational system captcha error";
    public static final int LESSONS_EDU_NOT_AVAILABLE = 3;//教务系统不可用
    public static final String LESSONS_EDU_NOT_AVAILABLE_WRONG = "educational system is not available now";
    public static final int LESSONS_UNKNOW_ERROR = 4;//未知错误
    public static final String LESSONS_UNKNOW_ERROR_WRONG = "unknown error";

    /**
     * The token checks take codes 5 and 6, which moves the network and JSON errors up to 7 and 8.
     */
    public static final int LESSONS_TOKEN_EXPIED = 5;//TOKEN过期
    public static final int LESSONS_TOKEN_NULL = 6;//TOKEN为空

    public static final int LESSONS_NET_ERROR = 7;//网络错误
    public static final int LESSONS_JSON_ERROR = 8;//JSON解析错误

    /**
     * A 401 status means the token was rejected; the body is not read in that case.
     */
    public static final int TOKEN_EXPIED_STATE_CODE = 401;
    public static final int LESSONS_FAILED_STATE_CODE = 400;

    public static int getCourses() {
        int resultCode = LESSONS_NET_ERROR;
        String URL = "https://api.campus.example/courses/?update=1";
        Log.d("courses_url", URL);

        // The token is only tested for emptiness here; CustomNetUtils builds the request itself.
        String token = SharedPreferencesTools.getInstance().getTOKEN();

        // Without a token no request is sent at all.
        if (StringTools.isEmpty(token)) {//TOKEN为空
            resultCode = LESSONS_TOKEN_NULL;
        } else {
            HttpResponse response = CustomNetUtils.GET_HttpResponse_HEADER(URL);

            if (response != null) {
                int stateCode = response.getStatusLine().getStatusCode();

                String responseStr = "";
                if (stateCode == HttpStatus.SC_OK) {

                    try {
                        responseStr = EntityUtils.toString(response.getEntity(), "UTF-8");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (!StringTools.isEmpty(responseStr)) {
                        try {
                            processCorrectMessage(responseStr);
                            resultCode = LESSONS_SUCCEED;
                        } catch (JSONException | NumberFormatException e) {
                            resultCode = LESSONS_JSON_ERROR;
                            e.printStackTrace();
                        }
                    }

                } else if (stateCode == LESSONS_FAILED_STATE_CODE) {

                    try {
                        responseStr = EntityUtils.toString(response.getEntity(), "UTF-8");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // An unreadable or empty 400 body keeps LESSONS_NET_ERROR.
                    if (!StringTools.isEmpty(responseStr))
                        resultCode = processWrongMessage(responseStr);

                } else if (stateCode == TOKEN_EXPIED_STATE_CODE) {//TOKEN过期
                    resultCode = LESSONS_TOKEN_EXPIED;
                }

            }
        }

        return resultCode;
    }

    /**
     * The whole body is parsed before both tables are cleared and refilled. A JSON or number error
     * partway through leaves the stored timetable as it was.
     */
    private static void processCorrectMessage(String responseStr) throws JSONException {

        Log.d("correct msg", responseStr);

        List<Lessons> lessonsRows = new ArrayList<Lessons>();
        List<Courses> coursesRows = new ArrayList<Courses>();
        // The body must be a top-level JSON array holding one object per course.
        JSONArray jsonArray = new JSONArray(responseStr);
        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            Lessons lessons = new Lessons();
            lessons.identifier = jsonObject.getString("identifier");
            lessons.name = jsonObject.getString("name");
            lessons.course_type = jsonObject.getString("course_type");
            // credit, period, year, semester and grade arrive as strings. A non-numeric value
            // throws NumberFormatException, which getCourses reports as LESSONS_JSON_ERROR.
            lessons.credit = Float.parseFloat(jsonObject.getString("credit"));
            lessons.period = Integer.parseInt(jsonObject.getString("period"));
            lessons.instructor = jsonObject.getString("instructor");
            lessons.college = jsonObject.getString("college");
            lessons.major = jsonObject.getString("major");
            lessons.note = jsonObject.getString("note");
            lessons.year = Integer.parseInt(jsonObject.getString("year"));
            lessons.semester = Integer.parseInt(jsonObject.getString("semester"));
            lessons.grade = Float.parseFloat(jsonObject.getString("grade"));
            lessons.learning_type = jsonObject.getString("learning_type");

            // Only courses whose year and semester equal the current values from DateTools get
            // timetable rows; all other courses get only a Courses row.
            if (lessons.year == DateTools.getAcademicYear() && lessons.semester == DateTools.getSemester()) {

                JSONArray lessonsTimes = (JSONArray) jsonObject.get("lessons_time");

                if (lessonsTimes.length() != 0) {
                    for (int j = 0; j < lessonsTimes.length(); j++) {
                        JSONObject lessonsTime = (JSONObject) lessonsTimes.get(j);

                        lessons.resetTime();//先初始化一次时间信息

                        lessons.class_begin = Integer.parseInt(lessonsTime.getString("class_begin"));
                        lessons.class_over = Integer.parseInt(lessonsTime.getString("class_over"));
                        lessons.week_from = Integer.parseInt(lessonsTime.getString("week_from"));
                        lessons.week_to = Integer.parseInt(lessonsTime.getString("week_to"));
                        lessons.location = lessonsTime.getString("location");
                        lessons.weekday = Integer.parseInt(lessonsTime.getString("weekday"));
                        lessons.repeats = Integer.parseInt(lessonsTime.getString("repeats"));
                        // The suffix is added to an identifier that already carries earlier
                        // suffixes. For identifier "C1" with three slots, the rows get "C10",
                        // "C101" and "C1012".
                        lessons.identifier += j;//重置ID（防止ID相同）
                        // A copy, since the same object is reused for the next slot.
                        lessonsRows.add(new Lessons(lessons));
                    }
                } else {
                    // A current-term course with no time slots still gets one lesson row, with its
                    // time fields reset.
                    lessons.resetTime();
                    lessonsRows.add(lessons);
                }
            }

            // This receives the Lessons object as left by the slot loop (the times are dropped),
            // so the course's own identifier is put back in place of the suffixed one.
            Courses courses = new Courses(lessons);
            courses.identifier = jsonObject.getString("identifier");
            // Every course in the reply gets a Courses row, whatever its term.
            coursesRows.add(courses);

        }

        //清空课程信息
        LessonsDatabaseUtils.getInstances(MyApplication.getInstance()).deleteAllLessons();
        // Both tables are emptied before the inserts, so lessons and courses missing from the
        // reply also disappear from the device.
        CoursesDatabaseUtils.getInstances(MyApplication.getInstance()).deleteAllCourses();
        //写入数据库
        for (Lessons row : lessonsRows)
            LessonsDatabaseUtils.getInstances(MyApplication.getInstance()).insert(row);
        for (Courses row : coursesRows)
            CoursesDatabaseUtils.getInstances(MyApplication.getInstance()).insert(row);
    }

    /**
     * The first matching phrase wins, in the order below. Unlike InfoNetUtils there are no
     * information-system phrases here, so such bodies become LESSONS_NET_ERROR.
     */
    private static int processWrongMessage(String responseStr) {

        Log.d("wrong msg", responseStr);

        if (responseStr.indexOf(LESSONS_EDU_PWD_ERROR_WRONG) != -1) {
            return LESSONS_EDU_PWD_ERROR;
        } else if (responseStr.indexOf(LESSONS_EDU_CAPTCHA_ERROR_WRONG) != -1) {
            return LESSONS_EDU_CAPTCHA_ERROR;
        } else if (responseStr.indexOf(LESSONS_EDU_NOT_AVAILABLE_WRONG) != -1) {
            return LESSONS_EDU_NOT_AVAILABLE;
        } else if (responseStr.indexOf(LESSONS_UNKNOW_ERROR_WRONG) != -1) {
            return LESSONS_UNKNOW_ERROR;
        } else {
            return LESSONS_NET_ERROR;
        }

    }

    /**
     * The token, captcha, JSON and success codes have no case, so they all get the network error
     * text.
     */
    public static String getWrongInfo(int wrongCode) {
        String result = "";

        switch (wrongCode) {
            case LESSONS_EDU_PWD_ERROR:
                result = "教务系统密码错误";
                break;
            case LESSONS_EDU_NOT_AVAILABLE:
                result = "教务系统暂时不可用";
                break;
            case LESSONS_UNKNOW_ERROR:
                result = "未知错误";
                break;
            default:
                result = "网络错误";
                break;
        }

        return result;
    }

}
