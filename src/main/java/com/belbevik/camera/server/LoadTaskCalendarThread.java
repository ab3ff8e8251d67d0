/*
 * Builds a map from day to tasks value for the month containing mTime. With a network connection,
 * it fetches the month named by the first execute argument. If that list is non-empty, it expands
 * it to one entry per day and writes that to the database. Without a connection, it reads stored
 * entries between the month's first and last day. Either list then fills a new static cacheTasks
 * keyed by "yyyy-MM-dd", and a finish event tells listeners to read it. The Boolean result, true
 * only when server data was stored, is not used by onPostExecute.
 */
package com.belbevik.camera.server;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.bean.TaskCalendarBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventGetTaskCalendarFinish;
import com.belbevik.camera.utils.DateTime;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LoadTaskCalendarThread extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = "LoadTaskCalendarThread";
    /**
     * Replaced by a new map on each run, so code holding the old reference keeps the old data.
     */
    public static Map<String, Integer> cacheTasks = new HashMap<String, Integer>();
    public ArrayList<TaskCalendarBean> list;
    public Context context;
    public Date mTime;
    public long monthStart, monthEnd;

    public LoadTaskCalendarThread(Context context, Date time) {
        this.context = context;
        mTime = time;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean result = false;
        // execute must be given at least one argument, or this index throws.
        String month = params[0];

        // Bounds are in seconds, matching datelines, and keep mTime's time of day. For example, 15
        // March 10:30 gives 1 March 10:30 and 31 March 10:30.
        monthStart = getMonthStart().getTime() / 1000;
        monthEnd = getMonthEnd().getTime() / 1000;
        Log.i(TAG, "start=" + DateTime.getDateFormated("yyyy-MM-dd", getMonthStart().getTime()) +
                " end=" + DateTime.getDateFormated("yyyy-MM-dd", getMonthEnd().getTime()));

        if (Global.isNetworkAvailable(context)) {
            list = Server.getTaskCalendar(month);
            // A null or empty server list leaves the database unchanged and the result false.
            if ((list != null) && (list.size() > 0)) {
                ArrayList<TaskCalendarBean> taskCalendarData = getTaskCalendarData();
                DbHelper.updateTaskCalendar(taskCalendarData);
                result = true;
            }
        } else {
            list = DbHelper.getTaskCalendar(monthStart, monthEnd);
        }

        Log.i(TAG, "LoadTaskCalendar-list=" + list);
        cacheTasks = new HashMap<String, Integer>();
        if ((list != null) && (list.size() > 0)) {
            Log.i(TAG, "LoadTaskCalendar-list.size=" + list.size());
            for (TaskCalendarBean tempTaskCalendar : list) {
                Log.i(TAG, "tasks==" + tempTaskCalendar.getTasks());
                // The dateline is converted from seconds to milliseconds; entries that format to
                // the same day overwrite each other.
                cacheTasks.put(DateTime.getDateFormated("yyyy-MM-dd", tempTaskCalendar.getDateline() * 1000), tempTaskCalendar.getTasks());
            }
        }
        Log.i(TAG, "cacheTasks=" + cacheTasks);

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        EventBus.getDefault().post(new EventGetTaskCalendarFinish());
    }

    /**
     * Moves back by day-of-month minus one, for example from 15 March by -14 days to 1 March.
     */
    public Date getMonthStart() {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(mTime);
        int js = c1.get(Calendar.DAY_OF_MONTH);// 本月第几天
        c1.add(Calendar.DAY_OF_MONTH, 1 - js);
        return c1.getTime();
    }

    /**
     * Adds a month, then goes back by the new day-of-month. For example, 15 March becomes 15
     * April, minus 15 days gives 31 March. 31 January becomes 28 February, since Calendar clamps
     * the day, and minus 28 days gives 31 January.
     */
    public Date getMonthEnd() {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(mTime);
        c1.add(Calendar.MONTH, 1);
        int js = c1.get(Calendar.DAY_OF_MONTH);
        c1.add(Calendar.DAY_OF_MONTH, -js);
        return c1.getTime();
    }

    public int getUserid() {
        return CameraApplication.getInstance().getCurrentUser().getUserid();
    }

    /**
     * A server entry replaces a blank day only when its dateline equals that day's computed
     * seconds exactly; otherwise the day gets a bean holding only its dateline and user id.
     */
    public ArrayList<TaskCalendarBean> getTaskCalendarData() {
        int userid = getUserid();

        ArrayList<TaskCalendarBean> taskCalendarData = new ArrayList<TaskCalendarBean>();
        Calendar dd = Calendar.getInstance();
        dd.setTime(getMonthStart());

        Calendar now = Calendar.getInstance();
        now.setTime(getMonthEnd());
        // The extra day makes the loop include the last day. For example, a 31 March end becomes 1
        // April, so the loop stops after 31 March.
        now.add(Calendar.DAY_OF_MONTH, 1);
        // one entry per day of the month, taking the server's entry where there is one
        while (now.after(dd)) {
            long tmp = dd.getTimeInMillis() / 1000;
            TaskCalendarBean task = new TaskCalendarBean();
            task.setDateline(tmp);
            for (TaskCalendarBean tempTaskCalendarBean : list) {
                if (tempTaskCalendarBean.getDateline() == task.getDateline()) {
                    task = tempTaskCalendarBean;
                    break;
                }
            }
            // Also sets the user id on server beans taken from list, changing those shared
            // objects.
            task.setUserid(userid);
            taskCalendarData.add(task);
            dd.add(Calendar.DAY_OF_MONTH, 1);

        }
        return taskCalendarData;
    }
}
