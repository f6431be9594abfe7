/*
 * Downloads three GPA reports from the normal, postgraduate and double-degree endpoints, each
 * returning a GRADES_* code the same way: no response or an empty or unreadable 200 body gives
 * NET_ERROR, a non-200 status FAILED, and a processing error JSON_ERROR. Each parser reads summary
 * figures, writes some of them to SharedPreferencesTools, then parses every course row into a list
 * before clearing and refilling one table. The normal report feeds AbroadGPADatabaseUtils and
 * setAbroadGPA, the postgraduate one GraduateGPADatabaseUtils and setGraduateGPA, and the
 * double-degree one GPADatabaseUtils plus setGPA, setMinorGPA, setAverageGrade and setTotalCredit.
 */
package zq.whu.zswd.net.grades;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zq.whu.zswd.db.AbroadGPADatabaseUtils;
import zq.whu.zswd.db.GPADatabaseUtils;
import zq.whu.zswd.db.GraduateGPADatabaseUtils;
import zq.whu.zswd.net.CustomNetUtils;
import zq.whu.zswd.nodes.lessons.AbroadGPALessons;
import zq.whu.zswd.nodes.lessons.GPALessons;
import zq.whu.zswd.nodes.lessons.GraduateGPALessons;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.tools.StringTools;
import zq.whu.zswd.ui.MyApplication;

public class GradesNetUtils {
    /**
     * GetGradesThread treats only GRADES_SUCCEED as success; the other three values all lead to
     * onFailed.
     */
    public static final int GRADES_SUCCEED = 0;
    public static final int GRADES_FAILED = 1;
    public static final int GRADES_NET_ERROR = 2;
    public static final int GRADES_JSON_ERROR = 3;

    public static int getGradesNormal() {
        // All three endpoints get the same two query parameters and differ only in path.
        String URL = "https://api.ziqiang.net.cn/courses/gpa/normal/?update=1&need_detail=1";
        HttpResponse httpResponse = CustomNetUtils.GET_HttpResponse_HEADER(URL);
        if (httpResponse != null) {
            String res = "";
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                try {
                    // If reading fails, res stays empty and the method falls through to
                    // GRADES_NET_ERROR despite the 200.
                    res = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!StringTools.isEmpty(res)) {
                    // A JSON or number error in the body maps to GRADES_JSON_ERROR.
                    try {
                        processCorrectMessageNormal(res);
                        return GRADES_SUCCEED;
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                        return GRADES_JSON_ERROR;
                    }
                }
            } else {
                return GRADES_FAILED;
            }
        }
        return GRADES_NET_ERROR;
    }

    public static int getGradesPostGraduate() {
        String URL = "https://api.ziqiang.net.cn/courses/gpa/postgraduate/?update=1&need_detail=1";
        // Same flow as getGradesNormal; only the URL and parser differ.
        HttpResponse httpResponse = CustomNetUtils.GET_HttpResponse_HEADER(URL);
        if (httpResponse != null) {
            String res = "";
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                try {
                    res = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!StringTools.isEmpty(res)) {
                    try {
                        processCorrectMessagePostGraduate(res);
                        return GRADES_SUCCEED;
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                        return GRADES_JSON_ERROR;
                    }
                }
            } else {
                return GRADES_FAILED;
            }
        }
        return GRADES_NET_ERROR;
    }

    public static int getGradesDoubleDegree() {
        String URL = "https://api.ziqiang.net.cn/courses/gpa/double_degree/?update=1&need_detail=1";
        // Same flow again, with the double-degree parser whose layout nests under total and minor.
        HttpResponse httpResponse = CustomNetUtils.GET_HttpResponse_HEADER(URL);
        if (httpResponse != null) {
            String res = "";
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                try {
                    res = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!StringTools.isEmpty(res)) {
                    try {
                        processCorrectMessageDG(res);
                        return GRADES_SUCCEED;
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                        return GRADES_JSON_ERROR;
                    }
                }
            } else {
                return GRADES_FAILED;
            }
        }
        return GRADES_NET_ERROR;
    }

    /**
     * Reads the top-level summary and detail array, stores the GPA, and rebuilds the table from
     * the rows.
     */
    private static void processCorrectMessageNormal(String res) throws JSONException {
        JSONObject jsonObject = new JSONObject(res);
        JSONArray jsonArray = jsonObject.getJSONArray("detail");
        // getString also accepts JSON numbers, turning 3.7 into "3.7", so each field may come as a
        // number or a string before the parse.
        float GPA = Float.parseFloat(jsonObject.getString("gpa"));
        // These counts, the credit and the average are parsed but not stored; a bad value still
        // throws before the preference or table is touched.
        int total_courses = Integer.parseInt(jsonObject.getString("total_courses"));
        int available_courses = Integer.parseInt(jsonObject.getString("available_courses"));
        float total_credit = Float.parseFloat(jsonObject.getString("total_credit"));
        float average_grade = Float.parseFloat(jsonObject.getString("average_grade"));

        SharedPreferencesTools.getInstance().setAbroadGPA(GPA);

        String learning_type;
        String course_type;
        int year;
        int semester;
        String status;
        String name;
        float grade_point;
        float credit;
        float grade;
        String identifier;

        // The rows are all parsed before the table is cleared and refilled, so a bad row leaves the
        // stored rows as they were; the GPA has already been updated.
        List<AbroadGPALessons> rows = new ArrayList<AbroadGPALessons>();
        // Each row needs all ten keys; one missing key or a non-numeric year, semester,
        // grade_point, credit or grade stops the whole refresh.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonLessons = jsonArray.getJSONObject(i);
            AbroadGPALessons abroadGPALessons = new AbroadGPALessons();
            learning_type = jsonLessons.getString("learning_type");
            course_type = jsonLessons.getString("course_type");
            // year and semester must be whole numbers: "2" parses, "2.0" throws
            // NumberFormatException.
            year = Integer.parseInt(jsonLessons.getString("year"));
            semester = Integer.parseInt(jsonLessons.getString("semester"));
            status = jsonLessons.getString("status");
            name = jsonLessons.getString("name");
            grade_point = Float.parseFloat(jsonLessons.getString("grade_point"));
            credit = Float.parseFloat(jsonLessons.getString("credit"));
            grade = Float.parseFloat(jsonLessons.getString("grade"));
            identifier = jsonLessons.getString("identifier");

            abroadGPALessons.learning_type = learning_type;
            abroadGPALessons.course_type = course_type;
            abroadGPALessons.year = year;
            abroadGPALessons.semester = semester;
            abroadGPALessons.status = status;
            abroadGPALessons.name = name;
            abroadGPALessons.grade_point = grade_point;
            abroadGPALessons.credit = credit;
            abroadGPALessons.grade = grade;
            abroadGPALessons.identifier = identifier;

            rows.add(abroadGPALessons);
        }
        // Reached only after every row parsed; an empty detail array leaves the table empty.
        AbroadGPADatabaseUtils.getInstances(MyApplication.getInstance()).deleteAllGrades();
        for (AbroadGPALessons row : rows)
            AbroadGPADatabaseUtils.getInstances(MyApplication.getInstance()).insert(row);
    }

    //保送研究生和申请制研究生
    private static void processCorrectMessagePostGraduate(String res) throws JSONException {
        JSONObject jsonObject = new JSONObject(res);
        JSONArray jsonArray = jsonObject.getJSONArray("detail");
        // probability must be present, since getString throws on a missing key, although its value
        // is not stored.
        String probability = jsonObject.getString("probability");
        float GPA = Float.parseFloat(jsonObject.getString("gpa"));
        int total_courses = Integer.parseInt(jsonObject.getString("total_courses"));
        int available_courses = Integer.parseInt(jsonObject.getString("available_courses"));
        float total_credit = Float.parseFloat(jsonObject.getString("total_credit"));
        float average_grade = Float.parseFloat(jsonObject.getString("average_grade"));

        // Written before the rows are parsed, so it changes even when a bad row later returns
        // GRADES_JSON_ERROR.
        SharedPreferencesTools.getInstance().setGraduateGPA(GPA);

        String course_type;
        int year;
        int semester;
        String name;
        float grade_point;
        float credit;
        float grade;
        String identifier;

        // Cleared only after every row has parsed; a failure mid-loop leaves the table as it was.
        List<GraduateGPALessons> rows = new ArrayList<GraduateGPALessons>();
        // Rows here are read without learning_type or status; the eight keys read are all
        // required.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonLessons = jsonArray.getJSONObject(i);
            GraduateGPALessons graduateGPALessons = new GraduateGPALessons();
            course_type = jsonLessons.getString("course_type");
            year = Integer.parseInt(jsonLessons.getString("year"));
            semester = Integer.parseInt(jsonLessons.getString("semester"));
            name = jsonLessons.getString("name");
            grade_point = Float.parseFloat(jsonLessons.getString("grade_point"));
            credit = Float.parseFloat(jsonLessons.getString("credit"));
            grade = Float.parseFloat(jsonLessons.getString("grade"));
            identifier = jsonLessons.getString("identifier");

            graduateGPALessons.course_type = course_type;
            graduateGPALessons.year = year;
            graduateGPALessons.semester = semester;
            graduateGPALessons.name = name;
            graduateGPALessons.grade_point = grade_point;
            graduateGPALessons.credit = credit;
            graduateGPALessons.grade = grade;
            graduateGPALessons.identifier = identifier;

            rows.add(graduateGPALessons);
        }
        // An empty detail array empties the graduate table.
        GraduateGPADatabaseUtils.getInstances(MyApplication.getInstance()).deleteAllGrades();
        for (GraduateGPALessons row : rows)
            GraduateGPADatabaseUtils.getInstances(MyApplication.getInstance()).insert(row);
    }

    /**
     * Takes the overall figures and course rows from the total object and only the GPA from the
     * minor object.
     */
    private static void processCorrectMessageDG(String res) throws JSONException {
        JSONObject jsonObject = new JSONObject(res);
        // Both total and minor must exist as objects; either one missing throws before any
        // preference is written.
        JSONObject totalObject = jsonObject.getJSONObject("total");
        //总GPA
        float GPA = Float.parseFloat(totalObject.getString("gpa"));
        int total_courses = Integer.parseInt(totalObject.getString("total_courses"));
        int available_courses = Integer.parseInt(totalObject.getString("available_courses"));
        float total_credit = Float.parseFloat(totalObject.getString("total_credit"));
        float average_grade = Float.parseFloat(totalObject.getString("average_grade"));
        // Unlike the other two reports, the detail array sits inside total, not at the top level.
        JSONArray jsonArray = totalObject.getJSONArray("detail");
        //辅修GPA
        JSONObject minorObject = jsonObject.getJSONObject("minor");
        float minorGPA = Float.parseFloat(minorObject.getString("gpa"));

        // average_grade and total_credit come from total; minorGPA is the only value read from
        // minor.
        SharedPreferencesTools.getInstance().setGPA(GPA);
        SharedPreferencesTools.getInstance().setMinorGPA(minorGPA);
        SharedPreferencesTools.getInstance().setAverageGrade(average_grade);
        SharedPreferencesTools.getInstance().setTotalCredit(total_credit);

        String learning_type;
        String course_type;
        int year;
        int semester;
        String status;
        String name;
        float grade_point;
        float credit;
        float grade;
        String identifier;

        // Cleared only after every row has parsed; a failure mid-loop leaves the table as it was,
        // while the preferences are already updated.
        List<GPALessons> rows = new ArrayList<GPALessons>();
        // Same ten keys as the normal report; any missing or non-numeric one throws out of the
        // loop.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonLessons = jsonArray.getJSONObject(i);
            GPALessons gpaLessons = new GPALessons();
            learning_type = jsonLessons.getString("learning_type");
            course_type = jsonLessons.getString("course_type");
            year = Integer.parseInt(jsonLessons.getString("year"));
            semester = Integer.parseInt(jsonLessons.getString("semester"));
            status = jsonLessons.getString("status");
            name = jsonLessons.getString("name");
            grade_point = Float.parseFloat(jsonLessons.getString("grade_point"));
            credit = Float.parseFloat(jsonLessons.getString("credit"));
            grade = Float.parseFloat(jsonLessons.getString("grade"));
            identifier = jsonLessons.getString("identifier");

            gpaLessons.learning_type = learning_type;
            gpaLessons.course_type = course_type;
            gpaLessons.year = year;
            gpaLessons.semester = semester;
            gpaLessons.status = status;
            gpaLessons.name = name;
            gpaLessons.grade_point = grade_point;
            gpaLessons.credit = credit;
            gpaLessons.grade = grade;
            gpaLessons.identifier = identifier;

            rows.add(gpaLessons);
        }
        // Runs only once the loop has finished; with no rows it leaves the GPA table empty.
        GPADatabaseUtils.getInstances(MyApplication.getInstance()).deleteAllGrades();
        for (GPALessons row : rows)
            GPADatabaseUtils.getInstances(MyApplication.getInstance()).insert(row);
    }
}
