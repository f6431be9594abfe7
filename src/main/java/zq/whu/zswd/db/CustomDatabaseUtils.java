/*
 * Defines the one SQLite database file the app uses, its schema version and the names of its
 * eleven tables, as the SQLiteOpenHelper base that each table helper subclass extends. Every
 * subclass opens the same file name and version, so whichever helper first opens the database
 * triggers onCreate, which builds all tables at once with CREATE TABLE IF NOT EXISTS. Every column
 * is TEXT with no key or constraint, so callers convert numbers to and from strings themselves and
 * duplicate rows are not rejected. Raising the version makes onUpgrade drop the listed tables and
 * rebuild them through onCreate, so their stored rows are lost.
 */
package zq.whu.zswd.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库初始化
 *
 */
public class CustomDatabaseUtils extends SQLiteOpenHelper {
    //数据库的名字和版本
    public static final int DATABASE_VERSION = 7;
    /**
     * Every helper passes this name to SQLiteOpenHelper, so all of them read and write one shared
     * database file. A higher DATABASE_VERSION is what makes SQLiteOpenHelper call onUpgrade on an
     * existing file.
     */
    public static final String DATABASE_NAME = "zhangshangwuda";

    //表名
    public static final String TABLE_LESSONS_NAME = "lessons";
    /**
     * Each table name constant is used both in the CREATE and DROP statements below and as a
     * helper subclass's TABLE_NAME, so changing one here changes it in all the helpers.
     */
    public static final String TABLE_COURSES_NAME = "courses";
    public static final String TABLE_WIFI_NAME = "wifi";
    public static final String TABLE_CARD_NAME = "card";
    public static final String TABLE_GRADES_NAME = "grades";
    public static final String TABLE_GRADES_NAME_GRADUATE = "grades_graduate";
    public static final String TABLE_GRADES_NAME_ABROAD = "grades_abroad";
    public static final String TABLE_LEARNING_NAME = "learning";
    public static final String TABLE_BOOK_CURRENT = "current_book";
    public static final String TABLE_BOOK_HISTORY = "history_book";
    public static final String TABLE_BOOK_CHECK= "check_table";

    /**
     * SQLiteOpenHelper opens the database lazily, on the first getReadableDatabase or
     * getWritableDatabase call, using the fixed name and version and the default cursor factory.
     */
    public CustomDatabaseUtils(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The name and version arguments are not passed on: the super call uses DATABASE_NAME and
     * DATABASE_VERSION, and only the cursor factory comes from the caller.
     */
    public CustomDatabaseUtils(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper runs this when the database file has no schema yet, and onUpgrade also
     * calls it at its end. The order of the create calls does not matter, since no table refers to
     * another.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建数据库
        createTableLessons(db);
        createTableCourses(db);
        createTableWifi(db);
        createTableCard(db);
        createTableGraduateGPA(db);
        createTableAbroadGPA(db);
        createTableGPA(db);
        createTableLearning(db);
        createTableCurrentBook(db);
        createTableHistoryBook(db);
        createTableCheckBook(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //删除后创建新的数据库
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LESSONS_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COURSES_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WIFI_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CARD_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GRADES_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LEARNING_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK_CURRENT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK_HISTORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK_CHECK);

        // Rebuilds the dropped tables. The graduate and abroad grade tables are not in the drop
        // list, so IF NOT EXISTS leaves them and their rows as they were.
        onCreate(db);
    }

    /**
     * --------------------Lessons详情--------------------------------
     */
    private void createTableLessons(SQLiteDatabase db) {

        // Lessons repeat every column of the courses table and add the timetable columns, from
        // class_begin through repeats. identifier is not declared UNIQUE, so several rows may
        // share it.
        String lessonsSql = "CREATE TABLE IF NOT EXISTS " + TABLE_LESSONS_NAME + "("
                + "identifier TEXT,"    // 唯一标识
                + "name TEXT,"
                + "learning_type TEXT," // 学习类型
                + "course_type TEXT,"   // 课程类型
                + "credit TEXT,"        // 学分
                + "period TEXT,"        // 课程周期
                + "instructor TEXT,"    // 授课教师
                + "college TEXT,"       // 开课院系
                + "major TEXT,"         // 开课专业
                + "note TEXT,"          // 备注
                + "year TEXT,"          // 学年
                + "semester TEXT,"      // 学期
                + "grade TEXT,"         // 年级
                + "class_begin TEXT,"   // 上课开始时间节记
                + "class_over TEXT,"    // 上课结束时间节记
                + "week_from TEXT,"     // 起始周
                + "week_to TEXT,"       // 结束周
                + "location TEXT,"      // 上课地点
                + "weekday TEXT,"       // 星期数
                + "repeats TEXT"        // 重复周
                + ")";
        db.execSQL(lessonsSql);
    }

    /**
     * --------------------Courses详情--------------------------------
     */
    private void createTableCourses(SQLiteDatabase db) {
        // Same columns as the lessons table up to grade, without the timetable columns.
        String coursesSql = "CREATE TABLE IF NOT EXISTS " + TABLE_COURSES_NAME + "("
                + "identifier TEXT,"    // 唯一标识
                + "name TEXT,"
                + "learning_type TEXT," // 学习类型
                + "course_type TEXT,"   // 课程类型
                + "credit TEXT,"        // 学分
                + "period TEXT,"        // 课程周期
                + "instructor TEXT,"    // 授课教师
                + "college TEXT,"       // 开课院系
                + "major TEXT,"         // 开课专业
                + "note TEXT,"          // 备注
                + "year TEXT,"          // 学年
                + "semester TEXT,"      // 学期
                + "grade TEXT"         // 年级
                + ")";
        db.execSQL(coursesSql);
    }

    /**
     * --------------------Wifi详情--------------------------------
     */
    private void createTableWifi(SQLiteDatabase db) {
        // Two text columns with no key; nothing in the schema limits the table to one row.
        String wifiSql = "CREATE TABLE IF NOT EXISTS " + TABLE_WIFI_NAME + "("
                + "sid TEXT,"   // 学号
                + "pwd TEXT"    // 密码
                + ")";
        db.execSQL(wifiSql);
    }

    /**
     * --------------------校园卡详情--------------------------------
     */
    private void createTableCard(SQLiteDatabase db) {
        // balance is stored as text like every other column here, so any arithmetic on it needs
        // the caller to parse it first.
        String cardSql = "CREATE TABLE IF NOT EXISTS " + TABLE_CARD_NAME + "("
                + "time TEXT,"   // 查询时间
                + "name TEXT,"   // 姓名
                + "sid TEXT,"     // 学号
                + "balance TEXT," // 一卡通中余额
                + "status TEXT," // 一卡通状态
                + "froze_status TEXT"//冻结与否
                + ")";
        db.execSQL(cardSql);
    }

    /**
     * --------------------GPA详情--------------------------------
     * 包含：多个属性
     */
    private void createTableGPA(SQLiteDatabase db) {
        // Column names here must match the keys GPADatabaseUtils puts into ContentValues and reads
        // with getColumnIndex. A renamed column makes getColumnIndex return -1, and the reads then
        // throw.
        String gradesSql = "CREATE TABLE IF NOT EXISTS " + TABLE_GRADES_NAME + "("
                + "identifier TEXT,"     // 课程表识
                + "learning_type TEXT,"  // 学习类型
                + "course_type TEXT,"    // 课程类型
                + "year TEXT,"           // 学年
                + "semester TEXT,"       // 学期
                + "status TEXT,"         // 考核状态
                + "name TEXT,"           // 课程名称
                + "grade_point TEXT,"    // 绩点
                + "credit TEXT,"         // 学分
                + "grade TEXT"           // 成绩
                + ")";
        db.execSQL(gradesSql);
    }

    /**
     * --------------------Graduate GPA详情--------------------------------
     */

    private void createTableGraduateGPA(SQLiteDatabase db) {
        // Unlike the other two grade tables, this one has no status column.
        // GraduateGPADatabaseUtils.insert writes every column except learning_type.
        String graduateGradesSql = "CREATE TABLE IF NOT EXISTS " + TABLE_GRADES_NAME_GRADUATE + "("
                + "identifier TEXT,"     // 课程表识
                + "learning_type TEXT,"  // 学习类型
                + "course_type TEXT,"    // 课程类型
                + "year TEXT,"           // 学年
                + "semester TEXT,"       // 学期
                + "name TEXT,"           // 课程名称
                + "grade_point TEXT,"    // 绩点
                + "credit TEXT,"         // 学分
                + "grade TEXT"           // 成绩
                + ")";
        db.execSQL(graduateGradesSql);

    }

    /**
     * --------------------Abroad GPA详情--------------------------------
     * 包含：多个属性
     */
    private void createTableAbroadGPA(SQLiteDatabase db) {
        // Same columns as the grades table, with course_type and learning_type in swapped order.
        // The order only matters to code that reads columns by position rather than by name.
        String abroadGradesSql = "CREATE TABLE IF NOT EXISTS " + TABLE_GRADES_NAME_ABROAD + "("
                + "identifier TEXT,"    // 课程表识
                + "course_type TEXT,"    // 课程类型
                + "learning_type TEXT,"  // 学习类型
                + "year TEXT,"           // 学年
                + "semester TEXT,"       // 学期
                + "status TEXT,"         // 考核状态
                + "name TEXT,"           // 课程名称
                + "grade_point TEXT,"    // 绩点
                + "credit TEXT,"         // 学分
                + "grade TEXT"           // 成绩
                + ")";
        db.execSQL(abroadGradesSql);
    }

    /**
     * --------------------Learning详情--------------------------------
     */
    private void createTableLearning(SQLiteDatabase db) {

        // week and day are TEXT, so the integers LearningDatabaseUtils binds arrive as strings
        // such as "3" and are compared as text in its WHERE clauses.
        String learningSql = "CREATE TABLE IF NOT EXISTS " + TABLE_LEARNING_NAME + "("
                + "week TEXT,"  // 周
                + "day TEXT," // 天
                + "learning_time TEXT"    // 学习时长
                + ")";
        db.execSQL(learningSql);
    }

    /**
     * --------------------current_book详情--------------------------------
     */
    private void createTableCurrentBook(SQLiteDatabase db) {

        // All three fields, the return date included, are plain text, so the database does not
        // parse or order the dates.
        String currentBookSql = "CREATE TABLE IF NOT EXISTS " + TABLE_BOOK_CURRENT + "("
                + "current_index TEXT,"  // 在架位置
                + "name TEXT," // 名称
                + "should_return_date TEXT"    // 应还日期
                + ")";
        db.execSQL(currentBookSql);
    }

    /**
     * --------------------history_book详情--------------------------------
     */
    private void createTableHistoryBook(SQLiteDatabase db) {

        // HistoryBookDatabaseUtils checks the name plus return_date pair before inserting, while
        // its update matches on name alone.
        String historyBookSql = "CREATE TABLE IF NOT EXISTS " + TABLE_BOOK_HISTORY + "("
                + "name TEXT,"  // 名称
                + "return_date TEXT" // 归还日期
                + ")";
        db.execSQL(historyBookSql);
    }
    /**
     * --------------------check_table详情--------------------------------
     */
    private void createTableCheckBook(SQLiteDatabase db) {

        // No key is declared, so the same book_index can appear in several rows.
        String checkSql = "CREATE TABLE IF NOT EXISTS " + TABLE_BOOK_CHECK + "("
                + "book_index TEXT,"  // 图书位置
                + "check_status TEXT" // 检查状态
                + ")";
        db.execSQL(checkSql);
    }
}
