/*
 * Static data-access helpers over ActiveAndroid tables for tasks, per-day task counts, manuscripts
 * with their pictures, videos, audios and comments, users, contacts, notices, programs, words and
 * news. Most reads first clear ActiveAndroid's entity cache and run a Select. Many then fill each
 * row's child lists by calling the media or extra getters with the row's local Id as the foreign
 * key. Data from the server is upserted: a stored row is looked up by a server key (rid,
 * commentId, notice_id, newsId, wordRid, fileid or userid), the incoming bean is merged into it
 * with ObjectUtils.copy and that row is saved, otherwise the bean is inserted. Many queries are
 * scoped to CameraApplication's current user, so they need a logged-in user. Deletes either set
 * flags (isdel, isLocDel, beDelete) that the getters filter on, or remove rows outright.
 */
package com.belbevik.camera.data;

import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.bean.AudioBean;
import com.belbevik.camera.bean.CommentBean;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.ExtraInfo;
import com.belbevik.camera.bean.FolderManuBean;
import com.belbevik.camera.bean.LocalTaskInfo;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.bean.ManuMediasBean;
import com.belbevik.camera.bean.NewsBean;
import com.belbevik.camera.bean.NewsTimeBean;
import com.belbevik.camera.bean.NoticeBean;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.bean.ProgramBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.bean.TaskCalendarBean;
import com.belbevik.camera.bean.UserBean;
import com.belbevik.camera.bean.VideoBean;
import com.belbevik.camera.bean.WordBean;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Only static methods and a log tag live here, so callers use it without an instance and no state
 * is shared between calls except the database itself.
 */
public class DbHelper {
	/**
	 * Log tag taken from the simple class name, used by every Log.i call below.
	 */
	private static String TAG = DbHelper.class.getSimpleName();

	/**
	 * Lists undeleted tasks with status 2, pinned rows (istop) first and then by descending server
	 * id; modifyTask2 writes status 2 for tasks created by a leader.
	 */
	public static ArrayList<TaskBean> getAllTasks() {
		// Cache.clear drops ActiveAndroid's in-memory entity instances, so the query builds
		// objects from the current rows rather than reusing ones that may have been changed by
		// Update statements issued elsewhere.
		Cache.clear();
		List<TaskBean> list = new Select().from(TaskBean.class)
				.where("isdel = 0").and("status = 2")
				.orderBy("istop desc, rid desc").execute();
		// The cast depends on execute() handing back an ArrayList; an empty result is an empty
		// list, not null.
		return (ArrayList<TaskBean>) list;
	}

	/**
	 * Returns undeleted tasks whose time column contains the given text anywhere, through a LIKE
	 * pattern wrapped in percent signs. Input that is empty or shorter than ten characters yields
	 * null instead of an empty list, so callers must null-check.
	 */
	public static ArrayList<TaskBean> getTasks(String date) {
		if (!TextUtils.isEmpty(date) && date.length() >= 10) {
			Cache.clear();
			List<TaskBean> list = new Select().from(TaskBean.class)
					.where("isdel = 0").and("time like ?", "%" + date + "%")
					.orderBy("istop desc, add_time desc").execute();
			return (ArrayList<TaskBean>) list;
		}

		return null;
	}

	/**
	 * Range lookup for the current user: keeps undeleted tasks where tmpstart <= date <= tmpend,
	 * with date bound as a parameter on both sides. getCurrentUser() is dereferenced, so a
	 * logged-in user is required, and short or empty input returns null.
	 */
	public static ArrayList<TaskBean> getTasksByDate(String date) {
		if (!TextUtils.isEmpty(date) && date.length() >= 10) {
			Cache.clear();
			List<TaskBean> list = new Select()
					.from(TaskBean.class)
					.where("isdel = 0")
					.and("userid = ?",
							CameraApplication.getInstance().getCurrentUser()
									.getUserid())
					.and("tmpstart <= ?", date)
					.and("? <= tmpend", date)
					.orderBy("istop desc, add_time desc").execute();
			return (ArrayList<TaskBean>) list;
		}

		return null;
	}

	/**
	 * Same range and user filter as getTasksByDate, plus status 4, the status the inline comment
	 * marks as a reminder task.
	 */
	public static ArrayList<TaskBean> getTaskRemindByDate(String date) {
		if (!TextUtils.isEmpty(date) && date.length() >= 10) {
			Cache.clear();
			List<TaskBean> list = new Select()
					.from(TaskBean.class)
					.where("isdel = 0")
					.and("userid = ?",
							CameraApplication.getInstance().getCurrentUser()
									.getUserid())
					.and("tmpstart <= ?", date)
					.and("? <= tmpend", date).and("status = 4") // 提醒任务
					.orderBy("istop desc, add_time desc").execute();
			return (ArrayList<TaskBean>) list;
		}
		return null;
	}

	/**
	 * Title substring search over undeleted tasks; each match then gets its extras, and through
	 * getExtras their pictures, so the cost is one query per task plus one per extra. An empty
	 * title returns null.
	 */
	public static ArrayList<TaskBean> getTasksByTitle(String title) {
		if(TextUtils.isEmpty(title)){
			return null;
		}
		Cache.clear();
		List<TaskBean> list = new Select().from(TaskBean.class)
				.where("isdel = 0").and("title like ?", "%" + title + "%")
				.orderBy("istop desc, rid desc").execute();
		if (list!=null) {
			for (TaskBean taskBean : list) {
				taskBean.setExtras(getExtras(taskBean.getId()));
			}
		}
		return (ArrayList<TaskBean>) list;
	}

	/**
	 * Tasks with isfinish above zero; a non-empty keyword adds a title substring condition to the
	 * same From builder before ordering, otherwise all finished tasks are returned. Each result
	 * gets its extras attached as in getTasksByTitle.
	 */
	public static ArrayList<TaskBean> getFinishedTasks(String keywords) {
		Cache.clear();
		From select = new Select().from(TaskBean.class).where("isdel = 0")
				.and("isfinish > 0");
		if (!TextUtils.isEmpty(keywords)) {
			select.and("title like ?", "%" + keywords + "%");
		}
		List<TaskBean> list = select.orderBy("istop desc, rid desc").execute();
		if (list != null) {
			for (TaskBean bean : list) {
				bean.setExtras(getExtras(bean.getId()));
			}
		}
		return (ArrayList<TaskBean>) list;
	}

	/**
	 * uploadStatus 0 is what modifyTask and modifyTask2 write for local edits, so this lists
	 * undeleted tasks still waiting to be sent.
	 */
	public static ArrayList<TaskBean> getUnuploadTasks() {
		Cache.clear();
		List<TaskBean> list = new Select().from(TaskBean.class)
				.where("isdel = 0").and("uploadStatus = 0")
				.orderBy("istop desc, rid desc").execute();
		return (ArrayList<TaskBean>) list;
	}

	/**
	 * Returns every LocalTaskInfo row without filtering or ordering; delLocalTaskInfo removes one
	 * of them by local Id.
	 */
	public static ArrayList<LocalTaskInfo> getUploadServerFailedTask() {
		Cache.clear();
		List<LocalTaskInfo> list = new Select().from(LocalTaskInfo.class)
				.execute();
		return (ArrayList<LocalTaskInfo>) list;
	}

	public static void delLocalTaskInfo(Long id) {
		Cache.clear();
		new Delete().from(LocalTaskInfo.class).where("Id = ?", id).execute();
	}

	/**
	 * 从数据库读取任务料填充日历
	 */
	public static ArrayList<TaskCalendarBean> getTaskCalendar(long start,
			long end) {
		// Reads the current user's calendar count rows with dateline between start and end
		// inclusive; updateTaskNum stores dateline in seconds, so start and end must be seconds as
		// well.
		Cache.clear();
		int userid = CameraApplication.getInstance().getCurrentUser()
				.getUserid();
		List<TaskCalendarBean> list = new Select()
				.from(TaskCalendarBean.class).where("userid = ?", userid)
				.and("dateline >= ?", start).and("dateline <= ?", end)
				.execute();
		Log.i(TAG, "TaskCalendar list:" + list);
		return (ArrayList<TaskCalendarBean>) list;
	}

	/**
	 * middleDate is a comma-separated list of date strings; for each one the matching calendar row
	 * for the current user has its task counter raised when bl is true or lowered when it is
	 * false. Example: "d1,d2" with bl true, a row for d1 holding 4 and no row for d2, leaves d1 at
	 * 5 and creates d2 with 1.
	 */
	public static void updateTaskNum(String middleDate, boolean bl) {
		int userid = CameraApplication.getInstance().getCurrentUser()
				.getUserid();
		String[] mDates = middleDate.split(",");
		for (int i = 0; i < mDates.length; i++) {
			Date mdate;
			long dateline;
			mdate = DateTime.strToDate(mDates[i]);
			// Dividing milliseconds by 1000 gives the seconds value used as the dateline key by
			// getTaskCalendar and updateTaskCalendar.
			dateline = mdate.getTime() / 1000;

			TaskCalendarBean tc = new Select().from(TaskCalendarBean.class)
					.where("userid = ?", userid).and("dateline = ?", dateline)
					.executeSingle();
			if (tc != null) {
				if (bl) {
					tc.setTasks(tc.getTasks() + 1);
				} else {
					tc.setTasks(tc.getTasks() - 1);
				}
			} else {
				if (bl) {
					tc = new TaskCalendarBean();
					tc.setDateline(dateline);
					tc.setUserid(userid);
					tc.setTasks(1);
				}
			}
			if (tc != null) {
				tc.save();
			}
		}

	}

	/**
	 * Merges calendar rows received as a list: a stored row with the same userid and dateline is
	 * rewritten only when its count differs, and an incoming row with no match is inserted as it
	 * is.
	 */
	public static void updateTaskCalendar(
			ArrayList<TaskCalendarBean> taskCalendarData) {
		Cache.clear();
		for (TaskCalendarBean calendar : taskCalendarData) {
			TaskCalendarBean mTaskCalendar = new Select()
					.from(TaskCalendarBean.class)
					.where("userid = ?", calendar.getUserid())
					.and("dateline = ?", calendar.getDateline()).executeSingle();
			if (mTaskCalendar != null) {
				if (mTaskCalendar.getTasks() != calendar.getTasks()) {
					mTaskCalendar.setTasks(calendar.getTasks());
					mTaskCalendar.save();
				}
			} else {
				calendar.save();
			}
		}
	}

	/**
	 * Looks up a task by local primary key; non-positive ids return null without querying.
	 */
	public static TaskBean getTaskById(long taskId) {
		if (taskId <= 0) {
			return null;
		}
		Cache.clear();
		TaskBean taskBean = new Select().from(TaskBean.class)
				.where("Id = ?", taskId).executeSingle();
		Log.i(TAG, "getTaskById:" + taskBean);
		return taskBean;
	}

	/**
	 * rid is the server-side id; only zero short-circuits to null, a negative value is still
	 * queried.
	 */
	public static TaskBean getTaskByRid(long taskRid) {
		if (taskRid == 0) {
			return null;
		}
		Cache.clear();
		TaskBean taskBean = new Select().from(TaskBean.class)
				.where("rid = ?", taskRid).executeSingle();
		Log.i(TAG, "getTaskByRid:" + taskBean);
		return taskBean;
	}

	/**
	 * Returns one task whose title contains the text, with no isdel filter and no ordering, so
	 * with several matches the row returned is whichever SQLite yields first.
	 */
	public static TaskBean getTaskByTitle(String tasktitle) {
		Cache.clear();
		return new Select().from(TaskBean.class)
				.where("title like ?", "%" + tasktitle + "%").executeSingle();
	}

	/**
	 * Up to three folder-0, status-4 tasks added inside the window from DateTime.getStartTime to
	 * getEndTime, newest first. Both bounds are divided by 1000 to match add_time, which
	 * modifyTask writes in seconds; limit "0,3" means offset 0, count 3.
	 */
	public static ArrayList<TaskBean> getLeaderThreeNoitces() {
		Cache.clear();
		List<TaskBean> list = new Select()
				.from(TaskBean.class)
				.where("folder = 0")
				.and("status = 4")
				.and("add_time >= "
						+ DateTime.getStartTime() / 1000)
				.and("add_time <= " + DateTime.getEndTime() / 1000)
				.orderBy("add_time desc").limit("0,3").execute();
		Log.i(TAG, String.format("getLeaderThreeNoitces, list: %s", list));
		return (ArrayList<TaskBean>) list;
	}

	/**
	 * Same window, folder and cap as getLeaderThreeNoitces, but for every status other than 4.
	 */
	public static ArrayList<TaskBean> getLeaderThreeTasks() {
		Cache.clear();
		List<TaskBean> list = new Select()
				.from(TaskBean.class)
				.where("folder = 0")
				.and("status != 4")
				.and("add_time >= "
						+ DateTime.getStartTime() / 1000)
				.and("add_time <= " + DateTime.getEndTime() / 1000)
				.orderBy("add_time desc").limit("0,3").execute();
		Log.i(TAG, String.format("getLeaderThreeTasks, list: %s", list));
		return (ArrayList<TaskBean>) list;
	}

	/**
	 * Ten-per-page form of the same window query; the limit string is offset,count, so page 1
	 * gives "0,10" and page 3 gives "20,10". Page 0 would produce "-10,10", so pages start at 1.
	 */
	public static ArrayList<TaskBean> getLeaderTenToadyTasks(int page) {
		Log.i(TAG,
				"start=" + DateTime.getStartTime() / 1000 + "end="
						+ DateTime.getEndTime() / 1000);
		Cache.clear();
		List<TaskBean> list = new Select()
				.from(TaskBean.class)
				.where("folder = 0")
				.and("status != 4")
				.and("add_time >= "
						+ DateTime.getStartTime() / 1000)
				.and("add_time <= " + DateTime.getEndTime() / 1000)
				.orderBy("add_time desc").limit((page - 1) * 10 + ",10")
				.execute();
		Log.i(TAG, String.format("getLeaderTenToadyTasks, list: %s", list));
		return (ArrayList<TaskBean>) list;
	}

	/**
	 * Status 3 is what setTaskFinished writes; this pages folder-0 tasks in that status added at
	 * or before the start bound, newest first.
	 */
	public static ArrayList<TaskBean> getLeaderTenHistoryTasks(int page) {
		Cache.clear();
		List<TaskBean> list = new Select()
				.from(TaskBean.class)
				.where("folder = 0")
				.and("status = 3")
				.and("add_time <= "
						+ DateTime.getStartTime() / 1000)
				.orderBy("add_time desc").limit((page - 1) * 10 + ",10")
				.execute();
		Log.i(TAG, String.format("getLeaderTenHistoryTasks, list: %s", list));
		return (ArrayList<TaskBean>) list;
	}

	/**
	 * Pages folder-0 tasks with status 1 regardless of date; modifyTask2 assigns status 1 when the
	 * current user is not a leader.
	 */
	public static ArrayList<TaskBean> getLeaderTenWaitTasks(int page) {
		Cache.clear();
		List<TaskBean> list = new Select().from(TaskBean.class)
				.where("folder = 0").and("status = 1")
				.orderBy("add_time desc").limit((page - 1) * 10 + ",10")
				.execute();
		Log.i(TAG, String.format("getLeaderTenWaitTasks, list: %s", list));
		return (ArrayList<TaskBean>) list;

	}

	/**
	 * Pages non-status-4 folder-0 tasks whose add_user equals the current user's id; the id is
	 * concatenated into the SQL text rather than bound.
	 */
	public static ArrayList<TaskBean> getLeaderTenTasksByMe(int page) {
		Cache.clear();
		List<TaskBean> list = new Select()
				.from(TaskBean.class)
				.where("folder = 0")
				.and("status != 4")
				.and("add_user = "
						+ CameraApplication.getInstance().getCurrentUser()
								.getUserid()).orderBy("add_time desc")
				.limit((page - 1) * 10 + ",10").execute();
		Log.i(TAG, String.format("getLeaderTenTasksByMe, list: %s", list));
		return (ArrayList<TaskBean>) list;

	}

	/**
	 * Soft delete by local Id: isdel becomes 1, so every getter filtering on isdel = 0 skips the
	 * row while the row and its extras stay in the table. Null or non-positive ids do nothing.
	 */
	public static void deleteTaskById(Long taskId) {
		if (taskId == null || taskId <= 0) {
			return;
		}

		new Update(TaskBean.class).set("isdel = 1").where("Id = ?", taskId)
				.execute();
	}

	/**
	 * Hard delete of the task row by local Id, followed by every ExtraInfo whose taskId points at
	 * it.
	 */
	public static void deleteLocalTaskById(Long taskId) {
		new Delete().from(TaskBean.class).where("Id = ?", taskId).execute();

		new Delete().from(ExtraInfo.class).where("taskId = ?", taskId)
				.execute();
	}

	/**
	 * Soft delete by server rid using the same isdel flag as deleteTaskById; non-positive rids do
	 * nothing.
	 */
	public static void deleteTaskByRid(int taskRid) {
		if (taskRid <= 0) {
			return;
		}

		new Update(TaskBean.class).set("isdel = 1").where("rid = ?", taskRid)
				.execute();
	}

	/**
	 * Writes status 3 on the stored row matching the task's local Id; the passed bean is not
	 * modified, so a caller still holding it sees its previous status.
	 */
	public static void setTaskFinished(TaskBean task) {
		if (task == null || task.getId() <= 0) {
			return;
		}
		Cache.clear();

		Log.i(TAG, String.format("setTaskFinished, task: %s", task));

		new Update(TaskBean.class).set("status = ?", 3)
				.where("Id = ?", task.getId()).execute();
	}

	/**
	 * Loads a task's extras ordered by rid and gives each its pictures through getPictures keyed
	 * on extraId, one extra query per extra.
	 */
	public static ArrayList<ExtraInfo> getExtras(Long taskId) {
		Cache.clear();
		Log.i(TAG, String.format("getExtras, taskId: %s", taskId));

		List<ExtraInfo> list = new Select().from(ExtraInfo.class)
				.where("taskId = ?", taskId).orderBy("rid").execute();
		if (list != null) {
			for (ExtraInfo extraInfo : list) {
				extraInfo.setPictures(getPictures("extraId", extraInfo.getId()));
			}
		}

		Log.i(TAG, String.format("getExtras, list: %s", list));

		return (ArrayList<ExtraInfo>) list;
	}

	/**
	 * foreignKey is a column name placed directly into the SQL text, so callers pass "extraId" or
	 * "manuId"; an empty key or a null or non-positive id returns null. Rows come back ordered by
	 * local Id.
	 */
	public static ArrayList<PictureBean> getPictures(String foreignKey,
			Long foreignId) {
		if (TextUtils.isEmpty(foreignKey) || foreignId == null
				|| foreignId <= 0) {
			return null;
		}

		Cache.clear();

		Log.i(TAG, String.format("getPictures, %s: %s", foreignKey, foreignId));

		List<PictureBean> list = new Select().from(PictureBean.class)
				.where(foreignKey + " = ?", foreignId).where("isdel = ?", 0)
				.orderBy("Id").execute();

		Log.i(TAG, String.format("getPictures, list: %s", list));

		return (ArrayList<PictureBean>) list;
	}

	/**
	 * Same contract as getPictures for videos, without an isdel condition.
	 */
	public static ArrayList<VideoBean> getVideos(String foreignKey,
			Long foreignId) {
		if (TextUtils.isEmpty(foreignKey) || foreignId == null
				|| foreignId <= 0) {
			return null;
		}

		Cache.clear();

		Log.i(TAG, String.format("getVideos, %s: %s", foreignKey, foreignId));

		List<VideoBean> list = new Select().from(VideoBean.class)
				.where(foreignKey + " = ?", foreignId).orderBy("Id").execute();

		Log.i(TAG, String.format("getVideos, list: %s", list));

		return (ArrayList<VideoBean>) list;
	}

	/**
	 * Audio counterpart of getVideos with the same null returns for an empty key or an invalid id.
	 */
	public static ArrayList<AudioBean> getAudios(String foreignKey, Long foreignId) {
		if (TextUtils.isEmpty(foreignKey) || foreignId == null
				|| foreignId <= 0) {
			return null;
		}

		Cache.clear();

		Log.i(TAG, String.format("getAudios, %s: %s", foreignKey, foreignId));

		List<AudioBean> list = new Select().from(AudioBean.class)
				.where(foreignKey + " = ?", foreignId).orderBy("Id").execute();

		Log.i(TAG, String.format("getAudios, list: %s", list));

		return (ArrayList<AudioBean>) list;
	}

	/**
	 * Matches the given id against ManuBean's own local Id column among undeleted rows, so the
	 * list holds at most one entry; media are not attached.
	 */
	public static ArrayList<ManuBean> getManusById(Long taskId) {
		Log.i(TAG, String.format("getManus, taskId: %s", taskId));

		if (taskId == null || taskId <= 0) {
			return null;
		}

		Cache.clear();

		List<ManuBean> list = new Select().from(ManuBean.class)
				.where("isdel = 0").and("Id = ?", taskId).orderBy("rid desc")
				.execute();

		Log.i(TAG, String.format("getManus, list: %s", list));

		return (ArrayList<ManuBean>) list;
	}

	/**
	 * Lists undeleted manuscripts of a task whose taskId equals the task's server id, as
	 * saveRemoteManus stores it, newest rid first. Each gets its pictures, videos and audios under
	 * manuId, three extra queries per row.
	 */
	public static ArrayList<ManuBean> getManus(int taskRid) {
		Log.i(TAG, String.format("getManus, taskId: %s", taskRid));

		if (taskRid <= 0) {
			return null;
		}

		Cache.clear();

		List<ManuBean> list = new Select().from(ManuBean.class)
				.where("isdel = 0").and("taskId = ?", taskRid)
				.orderBy("rid desc").execute();

		if (list != null) {
			for (ManuBean manu : list) {
				manu.setPictures(getPictures("manuId", manu.getId()));
				manu.setVideos(getVideos("manuId", manu.getId()));
				manu.setAudios(getAudios("manuId", manu.getId()));
			}
		}

		Log.i(TAG, String.format("getManus, list: %s", list));

		return (ArrayList<ManuBean>) list;
	}

	/**
	 * Same as getManus but also drops rows flagged isLocDel by modifyOneManu.
	 */
	public static ArrayList<ManuBean> getManusNotLocDel(int taskRid) {
		Log.i(TAG, String.format("getManus, taskId: %s", taskRid));

		if (taskRid <= 0) {
			return null;
		}

		Cache.clear();

		List<ManuBean> list = new Select().from(ManuBean.class)
				.where("isdel = 0").and("taskId = ?", taskRid)
				.and("isLocDel = 0").orderBy("rid desc").execute();

		if (list != null) {
			for (ManuBean manu : list) {
				manu.setPictures(getPictures("manuId", manu.getId()));
				manu.setVideos(getVideos("manuId", manu.getId()));
				manu.setAudios(getAudios("manuId", manu.getId()));
			}
		}

		Log.i(TAG, String.format("getManus, list: %s", list));

		return (ArrayList<ManuBean>) list;
	}

	/**
	 * Ten-per-page version of getManusNotLocDel ordered by add_time instead of rid; offset
	 * arithmetic as in getLeaderTenToadyTasks, page 2 giving "10,10".
	 */
	public static ArrayList<ManuBean> getTenManus(int taskRid, int page) {
		Log.i(TAG, String.format("getManus, taskId: %s", taskRid));
		if (taskRid <= 0) {
			return null;
		}

		Cache.clear();

		List<ManuBean> list = new Select().from(ManuBean.class)
				.where("isdel = 0").and("isLocDel = 0")
				.and("taskId = ?", taskRid).orderBy("add_time desc")
				.limit((page - 1) * 10 + ",10").execute();

		Log.i(TAG, String.format("getManus, list1: %s", list));

		if (list != null) {
			for (ManuBean manu : list) {
				manu.setPictures(getPictures("manuId", manu.getId()));
				manu.setVideos(getVideos("manuId", manu.getId()));
				manu.setAudios(getAudios("manuId", manu.getId()));
			}
		}

		Log.i(TAG, String.format("getManus, list2: %s", list));

		return (ArrayList<ManuBean>) list;
	}

	/**
	 * Keeps only manuscripts whose comma-separated typevalue contains the current user id as a
	 * whole item. Wrapping the column in commas makes the match exact: with userid 42, typevalue
	 * "7,42,9" becomes ",7,42,9," and matches "%,42,%", while "142" becomes ",142," and does not.
	 */
	public static ArrayList<ManuBean> getTenManusCanUse(int taskRid, int page) {
		Log.i(TAG, String.format("getManus, taskId: %s", taskRid));
		if (taskRid <= 0) {
			return null;
		}

		Cache.clear();
		List<ManuBean> list = new Select()
				.from(ManuBean.class)
				.where("isdel = 0")
				.and("isLocDel = 0")
				.and("taskId = ?", taskRid)
				.and("','||typevalue||',' like"
						+ "'%,"
						+ CameraApplication.getInstance().getCurrentUser()
						.getUserid() + ",%'").orderBy("add_time desc")
				.limit((page - 1) * 10 + ",10").execute();

		Log.i(TAG, String.format("getManus, list1: %s", list));

		if (list != null) {
			for (ManuBean manu : list) {
				manu.setPictures(getPictures("manuId", manu.getId()));
				manu.setVideos(getVideos("manuId", manu.getId()));
				manu.setAudios(getAudios("manuId", manu.getId()));
			}
		}

		Log.i(TAG, String.format("getManus, list2: %s", list));

		return (ArrayList<ManuBean>) list;
	}

	/**
	 * Pages the task's visible manuscripts whose add_user is the current user's id.
	 */
	public static ArrayList<ManuBean> getTenManusByMe(int taskRid, int page) {
		Log.i(TAG, String.format("getManus, taskId: %s", taskRid));
		if (taskRid <= 0) {
			return null;
		}

		Cache.clear();

		List<ManuBean> list = new Select()
				.from(ManuBean.class)
				.where("isdel = 0")
				.and("isLocDel = 0")
				.and("taskId = ?", taskRid)
				.and("add_user = ?",
						CameraApplication.getInstance().getCurrentUser()
								.getUserid()).orderBy("add_time desc")
				.limit((page - 1) * 10 + ",10").execute();

		Log.i(TAG, String.format("getManus, list1: %s", list));

		if (list != null) {
			for (ManuBean manu : list) {
				manu.setPictures(getPictures("manuId", manu.getId()));
				manu.setVideos(getVideos("manuId", manu.getId()));
				manu.setAudios(getAudios("manuId", manu.getId()));
			}
		}

		Log.i(TAG, String.format("getManus, list2: %s", list));

		return (ArrayList<ManuBean>) list;
	}

	/**
	 * Upserts manuscripts for the isBack list: entries whose isdel is not 0 are skipped entirely;
	 * kept ones get uploadStatus 2 and isBack 1, and a lookup by rid (newest add_time first)
	 * decides between insert and update. Media, comments and the comment status update then follow
	 * as in saveRemoteManus.
	 */
	public static void saveBackManus(ArrayList<ManuBean> manus) {
		Log.i(TAG, String.format("saveProgressManus,manus: %s", manus));
		if (manus == null || manus.size() == 0) {
			return;
		}

		for (ManuBean manu : manus) {
			if (manu.getIsdel() == 0) {
				ManuBean exists = new Select().from(ManuBean.class)
						.where("rid = ?", manu.getRid()).orderBy("add_time desc")
						.executeSingle();
				manu.setUploadStatus(2);
				manu.setIsBack(1);
				Long manuId;
				// Model.save returns the row's local id in both branches; saving the stored row
				// rather than the incoming bean keeps its existing Id, which the media are then
				// linked to.
				if (exists == null) {
					manuId = manu.save();
				} else {
					ObjectUtils.copy(manu, exists);
					manuId = exists.save();
				}
				savePictures("manuId", manuId, manu.getPictures());
				saveVideos("manuId", manuId, manu.getVideos());
				saveAudios("manuId", manuId, manu.getAudios());
				saveManusComments(manu, manu.getComments());
				modifyCommentBy(manu);
			}
		}
		Log.i(TAG, String.format("saveProgressManus, manus: %s", manus));
	}

	/**
	 * Lists all undeleted, not locally deleted manuscripts flagged isBack by saveBackManus, newest
	 * first, each with its media.
	 */
	public static ArrayList<ManuBean> getBackManus(int page) {
		Cache.clear();

		List<ManuBean> list = new Select().from(ManuBean.class)
				.where("isdel = 0").and("isLocDel = 0").and("isBack = ?", 1)
				.orderBy("add_time desc").execute();

		Log.i(TAG, String.format("getBackManus, list1: %s", list));

		if (list != null) {
			for (ManuBean manu : list) {
				manu.setPictures(getPictures("manuId", manu.getId()));
				manu.setVideos(getVideos("manuId", manu.getId()));
				manu.setAudios(getAudios("manuId", manu.getId()));
			}
		}

		Log.i(TAG, String.format("getBackManus, list2: %s", list));

		return (ArrayList<ManuBean>) list;
	}

	/**
	 * Narrows the isBack list to rows with uploadStatus 4, the same value getNotUploadNews uses
	 * for news not yet uploaded; no ordering is applied.
	 */
	public static ArrayList<ManuBean> getFailedBackManus() {
		Cache.clear();

		List<ManuBean> list = new Select().from(ManuBean.class)
				.where("isdel = 0").and("isLocDel = 0").and("isBack = ?", 1)
				.and("uploadStatus = ?", 4).execute();

		Log.i(TAG, String.format("getFailBackManus, list1: %s", list));

		if (list != null) {
			for (ManuBean manu : list) {
				manu.setPictures(getPictures("manuId", manu.getId()));
				manu.setVideos(getVideos("manuId", manu.getId()));
				manu.setAudios(getAudios("manuId", manu.getId()));
			}
		}

		Log.i(TAG, String.format("getFailBackManus, list2: %s", list));

		return (ArrayList<ManuBean>) list;
	}

	/**
	 * taskId here is the manuscript's local Id; the row is soft-deleted through isdel so the
	 * manuscript getters skip it. Null or non-positive ids do nothing.
	 */
	public static void deleteManuById(Long taskId) {
		if (taskId == null || taskId <= 0) {
			return;
		}

		new Update(ManuBean.class).set("isdel = 1").where("Id = ?", taskId)
				.execute();
	}

	/**
	 * Soft delete of a manuscript by server rid; non-positive values do nothing.
	 */
	public static void deleteManuByRid(int taskRid) {
		if (taskRid <= 0) {
			return;
		}

		new Update(ManuBean.class).set("isdel = 1").where("rid = ?", taskRid)
				.execute();
	}

	/**
	 * Hard delete by local Id with the value concatenated into the WHERE text; only positive ids
	 * run the statement.
	 */
	public static void delProgressManuById(Long manuId) {
		if (manuId > 0) {
			new Delete().from(ManuBean.class).where("Id = " + manuId).execute();
		}
	}

	/**
	 * Hard delete by server rid, with the same positive-only guard as delProgressManuById.
	 */
	public static void delProgressManuByRid(int manuRid) {
		if (manuRid > 0) {
			new Delete().from(ManuBean.class).where("rid = " + manuRid).execute();
		}
	}

	/**
	 * Saves a locally edited task: uploadStatus 0 queues it for getUnuploadTasks, localUpdateTime
	 * is in milliseconds and addTime in seconds. The task is saved first because its returned id
	 * becomes each modified extra's taskId.
	 */
	public static void modifyTask(TaskBean task) {
		task.setLocalUpdateTime(new Date().getTime());
		task.setUploadStatus(0);
		task.setAddTime(new Date().getTime() / 1000);
		Long taskId = task.save();
		if (task.getExtras() != null) {
			// The loop walks a clone of the extras list; the cast requires getExtras() to be an
			// ArrayList, and a null list skips the whole block.
			for (ExtraInfo extraInfo : (ArrayList<ExtraInfo>) task.getExtras()
					.clone()) {
				Log.i(TAG, String.format(
						"save, extraInfo.getId(): %s, extraInfo: %s",
						extraInfo.getId(), extraInfo));
				// Only extras reporting isModified are written; unmodified ones, whether stored or
				// never saved, are only logged.
				if (extraInfo.isModified()) {
					Log.i(TAG, "save, [ 1 ]");
					extraInfo.setTaskId(taskId);
					extraInfo.setAddtime(new Date().getTime());
					extraInfo.setLocalUpdateTime(new Date().getTime());
					// This first save gives a new extra its Id, which the pictures below need as
					// their extraId.
					extraInfo.save();
					if (extraInfo.getPictures() != null) {
						// All stored pictures of the extra are soft-deleted first, then each
						// picture in the current list is saved with isdel 0, so pictures removed
						// in the editor stay flagged while kept ones are revived.
						deletePicsByExtraId(extraInfo.getId());
						for (PictureBean pic : extraInfo.getPictures()) {
							pic.setExtraId(extraInfo.getId());
							pic.setIsdel(0);
							pic.save();
						}
					}
					// uploaded 0 marks the extra as pending, in contrast to saveTaskExtras which
					// writes 1 for extras from the server; the second save persists the flag.
					extraInfo.setUploaded(0);
					extraInfo.save();
				} else if (extraInfo.getId() == null) {
					Log.i(TAG, "save, [ 2 ]");
				} else {
					Log.i(TAG, "save, [ 3 ]");
				}
			}
		}

	}

	/**
	 * Same upload bookkeeping as modifyTask but without extras; status becomes 1 when the current
	 * user's isleader is 0 and 2 otherwise, which decides whether getLeaderTenWaitTasks or
	 * getAllTasks lists the task.
	 */
	public static void modifyTask2(TaskBean task) {
		if (CameraApplication.getInstance().getCurrentUser().getIsleader() == 0) {
			task.setStatus(1);
		} else {
			task.setStatus(2);
		}
		task.setLocalUpdateTime(new Date().getTime());
		task.setUploadStatus(0);
		task.setAddTime(new Date().getTime() / 1000);
		task.save();
	}

	/**
	 * Flags every picture of an extra with isdel 1 instead of removing the rows; modifyTask relies
	 * on this before re-saving the current pictures.
	 */
	public static void deletePicsByExtraId(long extraId) {
		new Update(PictureBean.class).set("isdel = ?", 1)
				.where("extraId = ?", extraId).execute();
	}

	/**
	 * Upserts one server task matched by rid: uploadStatus 2 marks it as in sync and userid is set
	 * to the current user, which lets the user-scoped date queries find it. On update,
	 * "uploadStatus" is passed to ObjectUtils.copy as an extra field name along with the bean and
	 * the stored row.
	 */
	public static void saveRemoteTask(TaskBean task) {
		Log.i(TAG, String.format("saveRemoteTask, task: %s", task));
		if (task == null) {
			return;
		}

		TaskBean exists = new Select().from(TaskBean.class)
				.where("rid = ?", task.getRid()).executeSingle();
		task.setUploadStatus(2);
		task.setUserid(CameraApplication.getInstance().getCurrentUser()
				.getUserid());
		if (exists == null) {
			task.save();
		} else {
			ObjectUtils.copy(task, exists, "uploadStatus");
			exists.save();
		}

		Log.i(TAG, String.format("saveRemoteTask2, task: %s", task));
	}

	/**
	 * Saves the task bean as given; null is ignored.
	 */
	public static void saveTaskMessage(TaskBean task) {
		Log.i(TAG, String.format("saveTaskMessage, task: %s", task));
		if (task == null) {
			return;
		}

		task.setComments(task.getComments());
		task.save();
	}

	/**
	 * Runs saveRemoteTask on each task; a null or empty list does nothing.
	 */
	public static void saveRemoteTasks(ArrayList<TaskBean> tasks) {
		Log.i(TAG, String.format("saveRemoteTasks, tasks: %s", tasks));
		if (tasks == null || tasks.size() == 0) {
			return;
		}

		for (TaskBean task : tasks) {
			saveRemoteTask(task);
		}
	}

	/**
	 * Same loop through saveLeaderOneTask, which, unlike saveRemoteTask, leaves uploadStatus and
	 * userid as received.
	 */
	public static void saveLeaderTasks(ArrayList<TaskBean> tasks) {
		Log.i(TAG, String.format("saveRemoteTasks, tasks: %s", tasks));
		if (tasks == null || tasks.size() == 0) {
			return;
		}

		for (TaskBean task : tasks) {
			saveLeaderOneTask(task);
		}
	}

	/**
	 * Upserts a task by rid with no fields changed beforehand; the update branch passes
	 * "uploadStatus" to ObjectUtils.copy as saveRemoteTask does.
	 */
	public static void saveLeaderOneTask(TaskBean task) {
		Log.i(TAG, String.format("saveRemoteTask, task: %s", task));
		if (task == null) {
			return;
		}

		TaskBean exists = new Select().from(TaskBean.class)
				.where("rid = ?", task.getRid()).executeSingle();
		if (exists == null) {
			task.save();
		} else {
			ObjectUtils.copy(task, exists, "uploadStatus");
			exists.save();
		}

		Log.i(TAG, String.format("saveRemoteTask2, task: %s", task));
	}

	/**
	 * Upserts server extras for a local task id: each is matched by rid, linked through taskId and
	 * marked uploaded 1, then its pictures are saved under the extra's local id. Invalid ids or an
	 * empty list do nothing.
	 */
	public static void saveTaskExtras(Long taskId, ArrayList<ExtraInfo> extras) {
		Log.i(TAG, String.format("saveTaskExtras, taskId: %s, extras: %s",
				taskId, extras));
		if (taskId == null || taskId <= 0 || extras == null
				|| extras.size() == 0) {
			return;
		}

		for (ExtraInfo extraInfo : extras) {
			ExtraInfo exists = new Select().from(ExtraInfo.class)
					.where("rid = ?", extraInfo.getRid()).executeSingle();
			extraInfo.setTaskId(taskId);
			extraInfo.setUploaded(1);
			Long extraId;
			if (exists == null) {
				extraId = extraInfo.save();
			} else {
				ObjectUtils.copy(extraInfo, exists);
				extraId = exists.save();
			}

			savePictures("extraId", extraId, extraInfo.getPictures());
		}
	}

	/**
	 * Upsert keyed on the file path; beans without a path are ignored, and two beans with the same
	 * path end up in one row.
	 */
	public static void savePicture(PictureBean bean) {
		Log.i(TAG, String.format("savPicture, bean: %s", bean));
		if (bean == null || TextUtils.isEmpty(bean.getPath())) {
			return;
		}

		PictureBean exists = new Select().from(PictureBean.class)
				.where("path = ?", bean.getPath()).executeSingle();
		if (exists == null) {
			bean.save();
		} else {
			ObjectUtils.copy(bean, exists);
			exists.save();
		}
	}

	/**
	 * Video counterpart of savePicture, keyed on path.
	 */
	public static void saveVideo(VideoBean bean) {
		Log.i(TAG, String.format("savVideo, bean: %s", bean));
		if (bean == null || TextUtils.isEmpty(bean.getPath())) {
			return;
		}

		VideoBean exists = new Select().from(VideoBean.class)
				.where("path = ?", bean.getPath()).executeSingle();
		if (exists == null) {
			bean.save();
		} else {
			ObjectUtils.copy(bean, exists);
			exists.save();
		}
	}

	/**
	 * Audio counterpart of savePicture, keyed on path.
	 */
	public static void saveAudio(AudioBean bean) {
		Log.i(TAG, String.format("savAudio, bean: %s", bean));
		if (bean == null || TextUtils.isEmpty(bean.getPath())) {
			return;
		}

		AudioBean exists = new Select().from(AudioBean.class)
				.where("path = ?", bean.getPath()).executeSingle();
		if (exists == null) {
			bean.save();
		} else {
			ObjectUtils.copy(bean, exists);
			exists.save();
		}
	}

	/**
	 * Counts rows of any media model that have a non-empty path and scanned = 1; the model's table
	 * must have path and scanned columns.
	 */
	public static int countLocalMedias(Class<? extends Model> clazz) {
		return new Select().from(clazz).where("path <> \"\"")
				.and("scanned = 1").count();
	}

	/**
	 * Returns the scanned row with a non-empty path and the latest modifiedTime, or null when
	 * there is none.
	 */
	public static <T extends Model> T getFirstMedia(Class<T> clazz) {
		return new Select().from(clazz)
				.where("path<>\"\"").and("scanned = 1")
				.orderBy("modifiedTime desc").executeSingle();
	}

	/**
	 * Newest picture by modifiedTime among rows with a path, ignoring the scanned flag.
	 */
	public static PictureBean getLastNewPhoto() {
		return new Select().from(PictureBean.class)
				.where("path<>\"\"").orderBy("modifiedTime desc").limit(1)
				.executeSingle();
	}

	/**
	 * Clears scanned on every row of the given model, so countLocalMedias and getFirstMedia find
	 * nothing until rows are marked scanned again.
	 */
	public static void resetMediaScanned(Class<? extends Model> clazz) {
		new Update(clazz).set("scanned = 0").execute();
	}

	/**
	 * Upserts pictures under a parent, fkey being "extraId" or "manuId" and fkeyId its local id. A
	 * stored row is searched in order: same fileid under any parent, then same parent with path or
	 * compPath ending in the oname, then same parent and url, then same parent and path; the first
	 * hit wins. Example: oname "a.jpg" matches a row whose path is "/x/a.jpg".
	 */
	public static void savePictures(String fkey, Long fkeyId,
			ArrayList<PictureBean> pics) {
		if (TextUtils.isEmpty(fkey) || fkeyId == null || fkeyId <= 0
				|| pics == null || pics.size() == 0) {
			return;
		}

		for (PictureBean pic : pics) {
			PictureBean exists = null;
			if (exists == null && pic.getFileid() > 0) {
				exists = new Select().from(PictureBean.class)
						.where("fileid = ?", pic.getFileid()).executeSingle();
			}
			if (exists == null && !TextUtils.isEmpty(pic.getOname())) {
				exists = new Select()
						.from(PictureBean.class)
						.where(fkey + " = ? AND ( path like ? OR compPath like ? )",
								fkeyId, "%" + pic.getOname(),
								"%" + pic.getOname()).executeSingle();
			}
			if (exists == null && !TextUtils.isEmpty(pic.getUrl())) {
				exists = new Select().from(PictureBean.class)
						.where(fkey + " = ? AND url = ?", fkeyId, pic.getUrl())
						.executeSingle();
			}
			if (exists == null && !TextUtils.isEmpty(pic.getPath())) {
				exists = new Select().from(PictureBean.class)
						.where(fkey + " = ? AND path = ?", fkeyId,
								pic.getPath()).executeSingle();
			}

			// The parent link is set on the incoming bean before saving; any other fkey value
			// leaves both links as they were.
			if ("extraId".equals(fkey)) {
				pic.setExtraId(fkeyId);
			} else if ("manuId".equals(fkey)) {
				pic.setManuId(fkeyId);
			}
			if (exists == null) {
				pic.save();
			} else {
				// copy2 receives "url", "thumbUrl" and "oname" as extra field names when merging
				// into the stored row.
				ObjectUtils.copy2(pic, exists, "url", "thumbUrl", "oname");
				exists.save();
			}
		}
	}

	/**
	 * Same lookup chain as savePictures without the fileid step, applied to videos.
	 */
	public static void saveVideos(String fkey, Long fkeyId,
			ArrayList<VideoBean> videos) {
		if (TextUtils.isEmpty(fkey) || fkeyId == null || fkeyId <= 0
				|| videos == null || videos.size() == 0) {
			return;
		}

		for (VideoBean video : videos) {
			VideoBean exists = null;
			if (exists == null && !TextUtils.isEmpty(video.getOname())) {
				exists = new Select()
						.from(VideoBean.class)
						.where(fkey + " = ? AND ( path like ? OR compPath like ? )",
								fkeyId, "%" + video.getOname(),
								"%" + video.getOname()).executeSingle();
			}
			if (exists == null && !TextUtils.isEmpty(video.getUrl())) {
				exists = new Select().from(VideoBean.class)
						.where(fkey + " = ? AND url = ?", fkeyId, video.getUrl())
						.executeSingle();
			}
			if (exists == null && !TextUtils.isEmpty(video.getPath())) {
				exists = new Select().from(VideoBean.class)
						.where(fkey + " = ? AND path = ?", fkeyId,
								video.getPath()).executeSingle();
			}

			if ("extraId".equals(fkey)) {
				video.setExtraId(fkeyId);
			} else if ("manuId".equals(fkey)) {
				video.setManuId(fkeyId);
			}
			if (exists == null) {
				video.save();
			} else {
				ObjectUtils.copy(video, exists);
				exists.save();
			}
		}
	}

	/**
	 * Same lookup chain as saveVideos, applied to audios.
	 */
	public static void saveAudios(String fkey, Long fkeyId,
			ArrayList<AudioBean> audios) {
		if (TextUtils.isEmpty(fkey) || fkeyId == null || fkeyId <= 0
				|| audios == null || audios.size() == 0) {
			return;
		}

		for (AudioBean audio : audios) {
			AudioBean exists = null;
			if (exists == null && !TextUtils.isEmpty(audio.getOname())) {
				exists = new Select()
						.from(AudioBean.class)
						.where(fkey + " = ? AND ( path like ? OR compPath like ? )",
								fkeyId, "%" + audio.getOname(),
								"%" + audio.getOname()).executeSingle();
			}
			if (exists == null && !TextUtils.isEmpty(audio.getUrl())) {
				exists = new Select().from(AudioBean.class)
						.where(fkey + " = ? AND url = ?", fkeyId, audio.getUrl())
						.executeSingle();
			}
			if (exists == null && !TextUtils.isEmpty(audio.getPath())) {
				exists = new Select().from(AudioBean.class)
						.where(fkey + " = ? AND path = ?", fkeyId,
								audio.getPath()).executeSingle();
			}

			if ("extraId".equals(fkey)) {
				audio.setExtraId(fkeyId);
			} else if ("manuId".equals(fkey)) {
				audio.setManuId(fkeyId);
			}
			if (exists == null) {
				audio.save();
			} else {
				ObjectUtils.copy(audio, exists);
				exists.save();
			}
		}
	}

	/**
	 * Upserts server manuscripts of one task: each gets taskId = taskRid and uploadStatus 2, is
	 * matched by rid, then has its media saved under the local id, its comments saved, and all
	 * comments with its rid marked uploadStatus 2.
	 */
	public static void saveRemoteManus(int taskRid, ArrayList<ManuBean> manus) {
		Log.i(TAG,
				String.format("saveManus, taskId: %s, manus: %s", taskRid, manus));
		if (taskRid <= 0 || manus == null || manus.size() == 0) {
			return;
		}

		for (ManuBean manu : manus) {
			ManuBean exists = new Select().from(ManuBean.class)
					.where("rid = ?", manu.getRid()).executeSingle();
			manu.setTaskId(taskRid);
			manu.setUploadStatus(2);
			Long manuId;
			if (exists == null) {
				manuId = manu.save();
			} else {
				ObjectUtils.copy(manu, exists);
				manuId = exists.save();
			}

			savePictures("manuId", manuId, manu.getPictures());
			saveVideos("manuId", manuId, manu.getVideos());
			saveAudios("manuId", manuId, manu.getAudios());
			saveManusComments(manu, manu.getComments());
			modifyCommentBy(manu);
		}
		Log.i(TAG,
				String.format("saveManus2, taskId: %s, manus: %s", taskRid, manus));
	}

	/**
	 * Single manuscript upsert by rid without changing any fields first, followed by the same
	 * media and comment saves.
	 */
	public static void saveOneManu(ManuBean manu) {
		Log.i(TAG, String.format("saveOneManu, manus: %s", manu));
		if (manu == null) {
			return;
		}

		ManuBean exists = new Select().from(ManuBean.class)
				.where("rid = ?", manu.getRid()).executeSingle();
		Long manuId;
		if (exists == null) {
			manuId = manu.save();
		} else {
			ObjectUtils.copy(manu, exists);
			manuId = exists.save();
		}

		savePictures("manuId", manuId, manu.getPictures());
		saveVideos("manuId", manuId, manu.getVideos());
		saveAudios("manuId", manuId, manu.getAudios());
		saveManusComments(manu, manu.getComments());
		modifyCommentBy(manu);
		Log.i(TAG, String.format("saveOneManu2, manus: %s", manu));
	}

	/**
	 * Like saveRemoteManus but sets no taskId and does not skip isdel rows; when several stored
	 * rows share the rid, ordering by add_time desc makes the newest the update target.
	 */
	public static void saveDongtaiManus(ArrayList<ManuBean> manus) {
		Log.i(TAG, String.format("saveDongtaiManus2,manus: %s", manus));
		if (manus == null || manus.size() == 0) {
			return;
		}

		for (ManuBean manu : manus) {
			ManuBean exists = new Select().from(ManuBean.class)
					.where("rid = ?", manu.getRid()).orderBy("add_time desc")
					.executeSingle();
			manu.setUploadStatus(2);
			Long manuId;
			if (exists == null) {
				manuId = manu.save();
			} else {
				ObjectUtils.copy(manu, exists);
				manuId = exists.save();
			}
			savePictures("manuId", manuId, manu.getPictures());
			saveVideos("manuId", manuId, manu.getVideos());
			saveAudios("manuId", manuId, manu.getAudios());
			saveManusComments(manu, manu.getComments());
			modifyCommentBy(manu);
		}
		Log.i(TAG, String.format("saveDongtaiManus2, manus: %s", manus));
	}

	/**
	 * Keeps only entries with isdel 0, stores type as progressType and typeId in the taskId
	 * column, then runs the same upsert, media and comment saves.
	 */
	public static void saveProgressManus(ArrayList<ManuBean> manus, int type,
			int typeId) {
		Log.i(TAG, String.format("saveProgressManus,manus: %s", manus));
		if (manus == null || manus.size() == 0) {
			return;
		}

		for (ManuBean manu : manus) {
			if (manu.getIsdel() == 0) {
				ManuBean exists = new Select().from(ManuBean.class)
						.where("rid = ?", manu.getRid()).orderBy("add_time desc")
						.executeSingle();
				manu.setUploadStatus(2);
				manu.setProgressType(type);
				manu.setTaskId(typeId);

				Long manuId;
				if (exists == null) {
					manuId = manu.save();
				} else {
					ObjectUtils.copy(manu, exists);
					manuId = exists.save();
				}
				savePictures("manuId", manuId, manu.getPictures());
				saveVideos("manuId", manuId, manu.getVideos());
				saveAudios("manuId", manuId, manu.getAudios());
				saveManusComments(manu, manu.getComments());
				modifyCommentBy(manu);
			}

		}
		Log.i(TAG, String.format("saveProgressManus, manus: %s", manus));
	}

	/**
	 * Pages undeleted manuscripts whose taskId equals rid, newest first, with media; rows flagged
	 * isLocDel are still included.
	 */
	public static ArrayList<ManuBean> getProgressManus(int rid, int page) {
		Cache.clear();
		List<ManuBean> list = new Select().from(ManuBean.class)
				.where("taskId = ?", rid).and("isdel = 0")
				.orderBy("add_time desc").limit((page - 1) * 10 + ",10")
				.execute();
		if (list != null) {
			for (ManuBean manu : list) {
				manu.setPictures(getPictures("manuId", manu.getId()));
				manu.setVideos(getVideos("manuId", manu.getId()));
				manu.setAudios(getAudios("manuId", manu.getId()));
			}
		}
		Log.i(TAG, String.format("getProgressManus, manus: %s", list));
		return (ArrayList<ManuBean>) list;
	}

	/**
	 * Department feed: pages visible manuscripts of the current user's department, newest add_time
	 * first, each with its media.
	 */
	public static ArrayList<ManuBean> getDongtaiManus(int page) {
		Cache.clear();
		List<ManuBean> list = new Select()
				.from(ManuBean.class)
				.orderBy("add_time desc")
				.where("isdel = 0")
				.and("isLocDel = 0")
				.and("department = ?",
						CameraApplication.getInstance().getCurrentUser()
								.getDepartment())
				.limit((page - 1) * 10 + ",10").execute();
		Log.i(TAG, String.format("getDongtai,manus:%s", list));
		if (list != null) {
			for (ManuBean manu : list) {
				manu.setPictures(getPictures("manuId", manu.getId()));
				manu.setVideos(getVideos("manuId", manu.getId()));
				manu.setAudios(getAudios("manuId", manu.getId()));
			}
		}
		Log.i(TAG, String.format("getDongtaiManus,manus:%s", list));
		return (ArrayList<ManuBean>) list;
	}

	/**
	 * Department feed narrowed to manuscripts whose add_user is the current user's id.
	 */
	public static ArrayList<ManuBean> getDongtaiManusByMe(int page) {
		Cache.clear();
		List<ManuBean> list = new Select()
				.from(ManuBean.class)
				.orderBy("add_time desc")
				.where("isdel = 0")
				.and("isLocDel = 0")
				.and("department = ?",
						CameraApplication.getInstance().getCurrentUser()
								.getDepartment())
				.and("add_user = ?",
						CameraApplication.getInstance().getCurrentUser()
								.getUserid()).limit((page - 1) * 10 + ",10")
				.execute();
		if (list != null) {
			for (ManuBean manu : list) {
				manu.setPictures(getPictures("manuId", manu.getId()));
				manu.setVideos(getVideos("manuId", manu.getId()));
				manu.setAudios(getAudios("manuId", manu.getId()));
			}
		}
		Log.i(TAG, String.format("getDongtaiManus,manus:%s", list));
		return (ArrayList<ManuBean>) list;
	}

	/**
	 * Department feed narrowed with the same whole-item typevalue match as getTenManusCanUse.
	 */
	public static ArrayList<ManuBean> getDongtaiManusCanUse(int page) {
		Cache.clear();
		List<ManuBean> list = new Select()
				.from(ManuBean.class)
				.orderBy("add_time desc")
				.where("isdel = 0")
				.and("isLocDel = 0")
				.and("department = ?",
						CameraApplication.getInstance().getCurrentUser()
								.getDepartment())
				.and("','||typevalue||',' like"
						+ "'%,"
						+ CameraApplication.getInstance().getCurrentUser()
								.getUserid() + ",%'")
				.limit((page - 1) * 10 + ",10").execute();
		if (list != null) {
			for (ManuBean manu : list) {
				manu.setPictures(getPictures("manuId", manu.getId()));
				manu.setVideos(getVideos("manuId", manu.getId()));
				manu.setAudios(getAudios("manuId", manu.getId()));
			}
		}
		Log.i(TAG, String.format("getDongtaiManus,manus:%s", list));
		return (ArrayList<ManuBean>) list;
	}

	/**
	 * Saves locally modified manuscripts of a task: each gets taskRid, add_time in seconds, the
	 * current user's id and name, and a ContactBean carrying name, id and avatar as addUser. It is
	 * saved once so its Id exists for the media calls, then saved again; unmodified entries are
	 * only logged.
	 */
	public static void modifyManus(int taskRid, ArrayList<ManuBean> manus) {
		if (manus != null) {
			for (ManuBean manu : (ArrayList<ManuBean>) manus.clone()) {
				Log.i(TAG,
						String.format("save, manu.getId(): %s, manu: %s",
								manu.getId(), manu));
				if (manu.isModified()) {
					Log.i(TAG, "save, [ 1 ]");
					manu.setTaskId(taskRid);
					manu.setAdd_time(new Date().getTime() / 1000);
					manu.setAdd_user(CameraApplication.getInstance()
							.getCurrentUser().getUserid());
					manu.setRealname(CameraApplication.getInstance()
							.getCurrentUser().getRealname());
					ContactBean contactBean = new ContactBean();
					contactBean.setRealname(CameraApplication.getInstance()
							.getCurrentUser().getRealname());
					contactBean.setUserid(CameraApplication.getInstance()
							.getCurrentUser().getUserid());
					contactBean.setAvatar(CameraApplication.getInstance()
							.getCurrentUser().getAvatar());
					manu.setAddUser(contactBean);
					manu.save();

					savePictures("manuId", manu.getId(), manu.getPictures());
					saveVideos("manuId", manu.getId(), manu.getVideos());
					saveAudios("manuId", manu.getId(), manu.getAudios());
					manu.save();
				} else if (manu.getId() == null) {
					Log.i(TAG, "save, [ 2 ]");
				} else {
					Log.i(TAG, "save, [ 3 ]");
				}

				Log.i(TAG, String.format("save, manu: %s", manu));
			}
		}
	}

	/*
	 * 将manu标记为本地已删除
	 */
	public static void modifyOneManu(ManuBean manu) {
		// Sets isLocDel 1 on the row with the manuscript's local Id; getManusNotLocDel, the paged
		// manuscript queries and the department feeds then skip it, while getManus and
		// getProgressManus still return it.
		if (manu == null) {
			return;
		}
		new Update(ManuBean.class).set("isLocDel = 1").where("Id = ?", manu.getId()).execute();
	}

	/*
	 * 根据manu.getId()获取对应的manu
	 */
	public static ManuBean getOneManu(ManuBean manu) {
		// Re-reads the stored row by local Id without clearing the cache or attaching media; manu
		// must not be null.
		ManuBean newManu = new Select().from(ManuBean.class).where("Id = ?", manu.getId()).executeSingle();

		Log.i(TAG, String.format("modify, manu: %s", newManu));

		return newManu;
	}

	/**
	 * articleId is a server rid; returns the undeleted, not locally deleted manuscript with its
	 * media, or null when it is missing or the id is not positive.
	 */
	public static ManuBean getOneManuById(int articleId) {
		if (articleId <= 0) {
			return null;
		}

		Cache.clear();
		ManuBean manu = new Select().from(ManuBean.class).where("isdel = 0")
				.and("isLocDel = 0").and("rid = ?", articleId).executeSingle();
		Log.i(TAG, String.format("manu----->>>: %s", manu));
		if (manu != null) {
			manu.setPictures(getPictures("manuId", manu.getId()));
			manu.setVideos(getVideos("manuId", manu.getId()));
			manu.setAudios(getAudios("manuId", manu.getId()));
		}

		return manu;
	}

	/**
	 * Upsert keyed on fileid with uploadStatus 2 set on the incoming bean; null is ignored.
	 */
	public static void saveMediaFile(ManuMediasBean manuMediasBean) {
		Log.i(TAG, String.format("media: %s", manuMediasBean));
		if (manuMediasBean == null) {
			return;
		}

		ManuMediasBean exists = new Select().from(ManuMediasBean.class)
				.where("fileid = ?", manuMediasBean.getFileid())
				.orderBy("fileid desc").executeSingle();
		manuMediasBean.setUploadStatus(2);
		if (exists == null) {
			manuMediasBean.save();
		} else {
			ObjectUtils.copy(manuMediasBean, exists);
			exists.save();
		}
	}

	/**
	 * Upsert keyed on the commentId column against getCommentid(); the manu argument takes no part
	 * in the lookup or the save.
	 */
	public static void saveManuOneComment(ManuBean manu,
			CommentBean commentBean) {
		CommentBean exists = new Select().from(CommentBean.class)
				.where("commentId = ?", commentBean.getCommentid())
				.executeSingle();
		if (exists == null) {
			commentBean.save();
		} else {
			ObjectUtils.copy(commentBean, exists);
			exists.save();
		}
	}

	/**
	 * Saves each comment through saveManuOneComment; a null list does nothing.
	 */
	public static void saveManusComments(ManuBean manu,
			ArrayList<CommentBean> comments) {
		if (comments == null || comments.size() < 0) {
			return;
		}
		for (CommentBean commentBean : comments) {
			saveManuOneComment(manu, commentBean);
		}
	}

	/**
	 * Returns the comments whose articleId is the manuscript's rid, oldest first; rid 0 returns
	 * null.
	 */
	public static ArrayList<CommentBean> getManuComment(ManuBean manu) {
		if (manu.getRid() == 0) {
			return null;
		}
		Cache.clear();
		List<CommentBean> comment = new Select().from(CommentBean.class)
				.where("articleId = ?", manu.getRid()).orderBy("addtime asc")
				.execute();
		return (ArrayList<CommentBean>) comment;
	}

	/**
	 * Same query as getManuComment taking the rid directly; 0 returns null.
	 */
	public static ArrayList<CommentBean> getCommentByManuRid(int manuRid) {
		if (manuRid == 0) {
			return null;
		}
		Cache.clear();
		List<CommentBean> comment = new Select().from(CommentBean.class)
				.where("articleId = ?", manuRid).orderBy("addtime asc")
				.execute();
		return (ArrayList<CommentBean>) comment;
	}

	/**
	 * Looks up a comment by local Id; 0 returns null.
	 */
	public static CommentBean getCommentById(int id) {
		if (id == 0) {
			return null;
		}
		Cache.clear();
		return new Select().from(CommentBean.class)
				.where("Id = ?", id).executeSingle();
	}

	/**
	 * Sets uploadStatus 2 on the comment rows sharing this comment's commentId.
	 */
	public static void modifyComment(CommentBean commentBean) {
		if (commentBean == null) {
			return;
		}
		new Update(CommentBean.class).set("uploadStatus = 2")
				.where("commentId = ?", commentBean.getCommentid()).execute();
	}

	/**
	 * Sets uploadStatus 2 on every comment whose articleId is the manuscript's rid; the manuscript
	 * save methods call this right after saving its comments.
	 */
	public static void modifyCommentBy(ManuBean manu) {
		if (manu == null) {
			return;
		}
		new Update(CommentBean.class).set("uploadStatus = 2")
				.where("articleId = ?", manu.getRid()).execute();
	}

	/**
	 * Reads the stored media row with the same fileid; the argument must not be null.
	 */
	public static ManuMediasBean getArticleMedia(ManuMediasBean manuMediasBean) {
		Cache.clear();

		return new Select()
				.from(ManuMediasBean.class)
				.where("fileid = ?", manuMediasBean.getFileid())
				.orderBy("fileid desc").executeSingle();
	}

	/**
	 * Newest user by dateline among rows with loginValid above zero, the field setLoginValid
	 * writes.
	 */
	public static UserBean getLoggedUser() {
		Cache.clear();
		return new Select().from(UserBean.class)
				.where("loginValid > 0").orderBy("dateline desc")
				.executeSingle();
	}

	/**
	 * where "1" matches every row, so this returns the newest user regardless of login state.
	 */
	public static UserBean getLastLoggedUser() {
		Cache.clear();
		return new Select().from(UserBean.class).where("1")
				.orderBy("dateline desc").executeSingle();
	}

	/**
	 * String.valueOf turns a null username into the text "null", so the query still runs.
	 */
	public static UserBean getUserByUsername(String username) {
		Cache.clear();
		return new Select().from(UserBean.class)
				.where("username = ?", String.valueOf(username))
				.orderBy("dateline desc").executeSingle();
	}

	/**
	 * Upsert by userid; users without a positive id or a username are ignored. On update "avatar"
	 * and "patternPass" are passed to ObjectUtils.copy, the two fields that updateUserInfo and
	 * savePatternPass write on their own.
	 */
	public static void saveUser(UserBean user) {
		if (user == null || user.getUserid() <= 0
				|| TextUtils.isEmpty(user.getUsername())) {
			return;
		}
		Cache.clear();
		Log.i(TAG, String.format("saveUser, user: %s", user));
		UserBean exists = new Select().from(UserBean.class)
				.where("userid = ?", user.getUserid()).executeSingle();
		if (exists == null) {
			user.save();
		} else {
			ObjectUtils.copy(user, exists, "avatar", "patternPass");
			exists.save();
		}
	}

	/**
	 * Writes the avatar on the current user's row; an empty avatar does nothing.
	 */
	public static void updateUserInfo(String avatar) {
		if (!TextUtils.isEmpty(avatar)) {
			Cache.clear();
			new Update(UserBean.class)
					.set("avatar=?", avatar)
					.where("userid = ?",
							CameraApplication.getInstance().getCurrentUser()
									.getUserid()).execute();
		}
	}

	/**
	 * Writes only patternPass on the user's row, under the same validity checks as saveUser.
	 */
	public static void savePatternPass(UserBean user) {
		if (user == null || user.getUserid() <= 0
				|| TextUtils.isEmpty(user.getUsername())) {
			return;
		}
		Cache.clear();
		Log.i(TAG, String.format("savePatternPass, user: %s", user));
		new Update(UserBean.class)
				.set("patternPass = ?", user.getPatternPass())
				.where("userid = ?", user.getUserid()).execute();
	}

	/**
	 * Writes only loginValid, which getLoggedUser reads to find the logged-in user.
	 */
	public static void setLoginValid(UserBean user) {
		if (user == null || user.getUserid() <= 0
				|| TextUtils.isEmpty(user.getUsername())) {
			return;
		}
		Cache.clear();
		Log.i(TAG, String.format("setLoginValid, user: %s", user));
		new Update(UserBean.class).set("loginValid = ?", user.getLoginValid())
				.where("userid = ?", user.getUserid()).execute();
	}

	/**
	 * All contacts except the current user, matched by username and sorted by it; null when there
	 * is no current user or the username is empty.
	 */
	public static ArrayList<ContactBean> getAllContacts() {
		String myname = null;
		if (CameraApplication.getInstance().getCurrentUser() != null) {
			myname = CameraApplication.getInstance().getCurrentUser()
					.getUsername();
		}
		if (TextUtils.isEmpty(myname)) {
			return null;
		}

		Cache.clear();
		List<ContactBean> list = new Select().from(ContactBean.class)
				.where("username <> ?", myname).orderBy("username").execute();
		return (ArrayList<ContactBean>) list;
	}

	/**
	 * Keyword search with one %keyword% pattern bound three times to username, realname and
	 * department, excluding the current user; an empty keyword or missing current user gives null.
	 */
	public static ArrayList<ContactBean> getContacts(String keywords) {
		if (TextUtils.isEmpty(keywords)) {
			return null;
		}
		String myname = null;
		if (CameraApplication.getInstance().getCurrentUser() != null) {
			myname = CameraApplication.getInstance().getCurrentUser()
					.getUsername();
		}
		if (TextUtils.isEmpty(myname)) {
			return null;
		}

		Cache.clear();
		String pattern = "%" + keywords + "%";
		List<ContactBean> list = new Select()
				.from(ContactBean.class)
				.where(" username <> ? AND ( username like ? OR realname like ? OR department like ? ) ",
						myname, pattern, pattern, pattern)
				.orderBy("username").execute();
		return (ArrayList<ContactBean>) list;
	}

	/**
	 * Looks up a contact by userid; non-positive ids return null.
	 */
	public static ContactBean getContact(int userid) {
		if (userid <= 0) {
			return null;
		}

		Cache.clear();
		ContactBean contact = new Select().from(ContactBean.class)
				.where("userid = ?", userid).executeSingle();
		Log.i(TAG, String.format("getContact, contact: %s", contact));

		return contact;
	}

	/**
	 * Looks up a contact by username; an empty name returns null.
	 */
	public static ContactBean getContact(String username) {
		if (TextUtils.isEmpty(username)) {
			return null;
		}

		Cache.clear();
		ContactBean contact = new Select().from(ContactBean.class)
				.where("username = ?", username).executeSingle();

		return contact;
	}

	/**
	 * Upsert by userid; contacts without a positive id or a username are ignored.
	 */
	public static void saveContact(ContactBean contact) {
		if (contact == null || contact.getUserid() <= 0
				|| TextUtils.isEmpty(contact.getUsername())) {
			return;
		}

		Cache.clear();
		Log.i(TAG, String.format("saveContact, contact: %s", contact));
		ContactBean exists = new Select().from(ContactBean.class)
				.where("userid = ?", contact.getUserid()).executeSingle();
		if (exists == null) {
			contact.save();
		} else {
			ObjectUtils.copy(contact, exists);
			exists.save();
		}
	}

	/**
	 * Bulk upsert by userid; it does not clear the cache or apply saveContact's id and username
	 * checks.
	 */
	public static void saveContacts(ArrayList<ContactBean> contacts) {
		Log.i(TAG, String.format("saveContacts, contacts: %s", contacts));
		if (contacts == null || contacts.size() == 0) {
			return;
		}

		for (ContactBean contact : contacts) {
			ContactBean exists = new Select().from(ContactBean.class)
					.where("userid = ?", contact.getUserid()).executeSingle();
			if (exists == null) {
				contact.save();
			} else {
				ObjectUtils.copy(contact, exists);
				exists.save();
			}
		}
	}

	/**
	 * Removes every contact row.
	 */
	public static void deleteContacts() {
		new Delete().from(ContactBean.class).execute();
	}

	/**
	 * Collects unread notices of action types 2 and 101 into a NoticePackage; returns null when
	 * the package's getAmount is zero or less.
	 */
	public static NoticePackage getUnreadNotices() {
		NoticePackage pkg = null;

		pkg = new NoticePackage();
		pkg.putNotices(2, getUnreadNotices(2));

		pkg.putNotices(101, getUnreadNotices(101));

		if (pkg.getAmount() <= 0) {
			pkg = null;
		}

		return pkg;
	}

	/**
	 * Unread (beRead 0) notices of one action type, newest first; a non-positive type returns
	 * null.
	 */
	public static ArrayList<NoticeBean> getUnreadNotices(int actionType) {
		if (actionType <= 0) {
			return null;
		}

		Cache.clear();
		List<NoticeBean> noticeList = new Select().from(NoticeBean.class)
				.where("beRead = 0").and("action_type = ?", actionType)
				.orderBy("addtime desc").execute();
		return (ArrayList<NoticeBean>) noticeList;
	}

	/**
	 * Returns all notices, read or not, newest first.
	 */
	public static ArrayList<NoticeBean> getUnreadNoticesList() {
		Cache.clear();
		List<NoticeBean> noticeList = new Select().from(NoticeBean.class)
				.orderBy("addtime desc").execute();
		return (ArrayList<NoticeBean>) noticeList;
	}

	/**
	 * Notices stored for the given user's id, newest first; user must not be null.
	 */
	public static ArrayList<NoticeBean> getNoticesList(UserBean user) {

		Cache.clear();
		List<NoticeBean> noticeList = new Select()
				.from(NoticeBean.class)
				.where("user_id = ?", user.getUserid())
				.orderBy("addtime desc").execute();

		return (ArrayList<NoticeBean>) noticeList;
	}

	/**
	 * Pages notices not flagged beDelete with a caller-given size: page 2 with size 20 gives limit
	 * "20,20".
	 */
	public static ArrayList<NoticeBean> getTenNotices(int page, int size) {

		Cache.clear();
		List<NoticeBean> noticeList = new Select().from(NoticeBean.class).where("beDelete = 0")
				.orderBy("addtime desc").limit((page - 1) * size + "," + size).execute();
		return (ArrayList<NoticeBean>) noticeList;

	}

	/**
	 * Stamps each notice with the current user's id, then upserts it by notice_id; a null or empty
	 * list does nothing.
	 */
	public static void saveNotices(ArrayList<NoticeBean> noticeList) {
		Log.i(TAG, String.format("saveNotices, notices: %s", noticeList));
		if (noticeList == null || noticeList.size() == 0) {
			return;
		}

		for (NoticeBean noticeBean : noticeList) {
			noticeBean.setUser_id(CameraApplication.getInstance()
					.getCurrentUser().getUserid());
			NoticeBean exists = new Select().from(NoticeBean.class)
					.where("notice_id = ?", noticeBean.getNotice_id())
					.executeSingle();
			if (exists == null) {
				noticeBean.save();
			} else {
				ObjectUtils.copy(noticeBean, exists);
				exists.save();
			}
		}
	}

	/**
	 * Sets beRead 1, so getUnreadNotices stops returning the notice; a non-positive notice_id does
	 * nothing.
	 */
	public static void setReadNotice(NoticeBean noticeBean) {
		if (noticeBean == null || noticeBean.getNotice_id() <= 0) {
			return;
		}
		Cache.clear();
		Log.i(TAG, String.format("setReadNotice, noticeBean: %s", noticeBean));
		new Update(NoticeBean.class).set("beRead = 1")
				.where("notice_id = ?", noticeBean.getNotice_id()).execute();
	}

	/**
	 * Sets beDelete 1, so getTenNotices stops returning the notice while the row remains.
	 */
	public static void setNoticeDeleted(NoticeBean noticeBean) {
		if (noticeBean == null || noticeBean.getNotice_id() <= 0) {
			return;
		}
		Cache.clear();
		Log.i(TAG,
				String.format("setNoticeDeleted, noticeBean: %s", noticeBean));
		new Update(NoticeBean.class).set("beDelete = 1")
				.where("notice_id = ?", noticeBean.getNotice_id()).execute();
	}
	
	/**
	 * Removes the notice row by notice_id; a non-positive id does nothing.
	 */
	public static void deleteNotice(NoticeBean noticeBean) {
		if (noticeBean == null || noticeBean.getNotice_id() <= 0) {
			return;
		}
		Cache.clear();
		new Delete().from(NoticeBean.class)
					.where("notice_id = ?", noticeBean.getNotice_id()).execute();
	}

	/**
	 * Upserts each program through saveOneProgram; a null or empty list does nothing.
	 */
	public static void saveProgramList(ArrayList<ProgramBean> list) {
		if (list != null && list.size() > 0) {
			for (ProgramBean programBean : list) {
				saveOneProgram(programBean);
			}
		}
	}

	/**
	 * Upsert keyed on programId; the log prints the stored row, which is null when the program was
	 * inserted.
	 */
	public static void saveOneProgram(ProgramBean programBean) {
		if (programBean != null) {
			ProgramBean exists = new Select().from(ProgramBean.class)
					.where("programId = ?", programBean.getProgramId())
					.executeSingle();
			if (exists == null) {
				programBean.save();
			} else {
				ObjectUtils.copy(programBean, exists);
				exists.save();
			}
			Log.i(TAG, String.format("saveOneProgram, program: %s", exists));
		}
	}

	/**
	 * Returns all programs without clearing the cache or filtering.
	 */
	public static ArrayList<ProgramBean> getProgramList() {
		List<ProgramBean> list = new Select().from(ProgramBean.class).execute();
		Log.i(TAG, String.format("getProgramList, programs: %s", list));

		return (ArrayList<ProgramBean>) list;
	}

	/**
	 * Stamps programType and programId on each word before saving, which is what getManusWords
	 * filters on.
	 */
	public static void saveRemoteWordsList(ArrayList<WordBean> list, int type,
			int programid) {
		if (list != null && list.size() > 0) {
			for (WordBean word : list) {
				word.setProgramType(type);
				word.setProgramId(programid);
				saveRemoteWords(word);
			}
		}
	}

	/**
	 * Sets uploadstatus 2 and upserts by wordRid; the log shows the stored row or null for an
	 * insert.
	 */
	public static void saveRemoteWords(WordBean word) {
		if (word != null) {
			word.setUploadstatus(2);
			WordBean exists = new Select().from(WordBean.class)
					.where("wordRid = ?", word.getWordRid()).executeSingle();
			if (exists == null) {
				word.save();
			} else {
				ObjectUtils.copy(word, exists);
				exists.save();
			}
			Log.i(TAG, String.format("saveRemoteWords, wordBean: %s", exists));

		}
	}

	/**
	 * Upsert by wordRid that keeps the incoming upload status.
	 */
	public static void modifyRemoteWords(WordBean word) {
		if (word != null) {
			Cache.clear();
			WordBean exists = new Select().from(WordBean.class)
					.where("wordRid = ?", word.getWordRid()).executeSingle();
			if (exists == null) {
				word.save();
			} else {
				ObjectUtils.copy(word, exists);
				exists.save();
			}
		}
	}

	/**
	 * Upsert matched by local Id with uploadstatus 2.
	 */
	public static void modifyLocalWords(WordBean word) {
		if (word != null) {
			Cache.clear();
			word.setUploadstatus(2);
			WordBean exists = new Select().from(WordBean.class)
					.where("Id = ?", word.getId()).executeSingle();
			if (exists == null) {
				word.save();
			} else {
				ObjectUtils.copy(word, exists);
				exists.save();
			}
		}
	}

	/**
	 * Upsert matched by local Id with uploadstatus 4.
	 */
	public static void saveOneLocalWords(WordBean word) {
		if (word != null) {
			Cache.clear();
			word.setUploadstatus(4);
			WordBean exists = new Select().from(WordBean.class)
					.where("Id = ?", word.getId()).executeSingle();
			if (exists == null) {
				word.save();
			} else {
				ObjectUtils.copy(word, exists);
				exists.save();
			}

		}
	}

	/**
	 * Reads a word by local Id; non-positive ids return null.
	 */
	public static WordBean getWordById(long id) {
		if (id <= 0) {
			return null;
		}
		WordBean word = new Select().from(WordBean.class).where("Id = ?", id)
				.executeSingle();
		Log.i(TAG, "getWordById,word=" + word);
		return word;
	}

	/**
	 * Reads a word by wordRid; non-positive ids return null.
	 */
	public static WordBean getWordByRid(int rid) {
		if (rid <= 0) {
			return null;
		}
		WordBean word = new Select().from(WordBean.class)
				.where("wordRid = ?", rid).executeSingle();
		Log.i(TAG, "getWordById,word=" + word);
		return word;
	}

	/**
	 * Pages words with the given uid, newest addtime first, ten per page.
	 */
	public static ArrayList<WordBean> getManusWordsByUid(int uid,int page) {
		Cache.clear();
		List<WordBean> wordslist = new Select().from(WordBean.class)
				.where("uid = ?", uid).orderBy("addtime desc").limit((page -1) * 10 + ",10").execute();
		Log.i(TAG, String.format("getManusWordsByUid,wordslist=%s", wordslist));
		return (ArrayList<WordBean>) wordslist;
	}
	
	
	/**
	 * Pages words of a program written by anyone other than uid.
	 */
	public static ArrayList<WordBean> getOtherManusWords(int programId,int uid,int page) {
		Cache.clear();
		List<WordBean> wordslist = new Select().from(WordBean.class)
				.where("programId = ?", programId)
				.and("uid != ?", uid)
				.orderBy("addtime desc").limit((page -1) * 10 + ",10").execute();
		Log.i(TAG, String.format("getOtherManusWords,wordslist=%s", wordslist));
		return (ArrayList<WordBean>) wordslist;
	}

	/*----------------------------------------
	 * 获取word
	 * ----------------------------------------*/

	public static ArrayList<WordBean> getManusWords(int type, int programId,int page) {
		// Pages words with the given programId and programType, newest addtime first.
		Cache.clear();
		List<WordBean> wordslist = new Select().from(WordBean.class)
				.where("programId = ?", programId)
				.and("programType = ?", type).orderBy("addtime desc").limit((page -1) * 10 + ",10").execute();
		Log.i(TAG, String.format("getManusWords,wordslist = %s", wordslist));
		return (ArrayList<WordBean>) wordslist;
	}

	/**
	 * Removes the word row by local Id; null does nothing.
	 */
	public static void deleteLocalWord(WordBean word) {
		if (word != null) {
			new Delete()
					.from(WordBean.class).where("Id = ?", word.getId())
					.execute();
		}
	}

	/**
	 * Removes each word through deleteLocalWord; a null or empty list does nothing.
	 */
	public static void deleteManusWords(ArrayList<WordBean> wordlist) {
		if (wordlist != null && wordlist.size() > 0) {
			for (WordBean word : wordlist) {
				deleteLocalWord(word);
			}
		}
	}

	/**
	 * Saves modified folder manuscripts like modifyManus, but sets no taskId or addUser, and sets
	 * uploadStatus 0 before the second save so they are queued for upload.
	 */
	public static void modifyFolderManus(ArrayList<FolderManuBean> manus) {
		if (manus != null) {
			for (FolderManuBean foldermanu : (ArrayList<FolderManuBean>) manus
					.clone()) {
				Log.i(TAG,
						String.format(
								"save, manu.getId(): %s, foldermanu: %s",
								foldermanu.getId(), foldermanu));
				if (foldermanu.isModified()) {
					Log.i(TAG, "save, [ 1 ]");
					foldermanu.setAdd_time(new Date().getTime() / 1000);
					foldermanu.setAdd_user(CameraApplication.getInstance()
							.getCurrentUser().getUserid());
					foldermanu.setRealname(CameraApplication.getInstance()
							.getCurrentUser().getRealname());
					foldermanu.save();
					savePictures("manuId", foldermanu.getId(),
							foldermanu.getPictures());
					saveVideos("manuId", foldermanu.getId(),
							foldermanu.getVideos());
					saveAudios("manuId", foldermanu.getId(),
							foldermanu.getAudios());
					foldermanu.setUploadStatus(0);
					foldermanu.save();
				} else if (foldermanu.getId() == null) {
					Log.i(TAG, "save, [ 2 ]");
				} else {
					Log.i(TAG, "save, [ 3 ]");
				}

				Log.i(TAG, String.format("save, foldermanu: %s", foldermanu));
			}
		}
	}

	/**
	 * Pages undeleted news, newest addtime first, ten per page.
	 */
	public static ArrayList<NewsBean> getNewsList(int page) {
		Cache.clear();
		List<NewsBean> list = new Select().from(NewsBean.class)
				.where("isdel = 0").orderBy("addtime desc")
				.limit((page - 1) * 10 + ",10").execute();
		Log.i(TAG, "getNewsList:" + list);
		return (ArrayList<NewsBean>) list;
	}

	/**
	 * Reads news by local Id; 0 returns null.
	 */
	public static NewsBean getOneNewById(long Id) {
		if (Id == 0) {
			return null;
		}
		Cache.clear();
		NewsBean newsBean = new Select().from(NewsBean.class)
				.where("Id = ?", Id).executeSingle();
		Log.i(TAG, "getOneNewById" + newsBean);
		return newsBean;
	}

	/**
	 * Reads news by server newsId; 0 returns null.
	 */
	public static NewsBean getOneNewByNewsId(int newsId) {
		if (newsId == 0) {
			return null;
		}
		Cache.clear();
		NewsBean newsBean = new Select().from(NewsBean.class)
				.where("newsId = ?", newsId).executeSingle();
		Log.i(TAG, "getOneNewByNewsId:" + newsBean);
		return newsBean;
	}

	/**
	 * Returns news with uploadStatus 4 without clearing the cache.
	 */
	public static ArrayList<NewsBean> getNotUploadNews() {
		List<NewsBean> list = new Select().from(NewsBean.class)
				.where("uploadStatus = 4").execute();
		Log.i(TAG, "getNotUploadNews:" + list);
		return (ArrayList<NewsBean>) list;
	}

	/**
	 * Runs saveOneNews on each item; a null or empty list does nothing.
	 */
	public static void saveNewsList(ArrayList<NewsBean> list) {
		if (list != null && list.size() > 0) {
			Log.i(TAG, "saveNewsList:" + list);
			for (NewsBean item : list) {
				saveOneNews(item);
			}
		}
	}

	/**
	 * Only news with isdel 0 are written, with uploadStatus 2, upserted by newsId; items marked
	 * deleted are skipped, leaving any stored copy unchanged.
	 */
	public static void saveOneNews(NewsBean newsBean) {
		if (null != newsBean) {
			Cache.clear();
			if (0 == newsBean.getIsdel()) {
				newsBean.setUploadStatus(2);
				NewsBean exist = new Select().from(NewsBean.class)
						.where("newsId = ?", newsBean.getNewsId())
						.executeSingle();
				if (null == exist) {
					newsBean.save();
				} else {
					ObjectUtils.copy(newsBean, exist);
					exist.save();
				}
				Log.i(TAG, "saveOneNews:" + exist);
			}
		}
	}

	/**
	 * Removes the news row by local Id; null does nothing.
	 */
	public static void delOneNews(NewsBean newsBean) {
		if (newsBean != null) {
			Cache.clear();
			new Delete().from(NewsBean.class).where("Id = ?", newsBean.getId())
					.execute();
		}

	}

	/**
	 * Upsert keyed on newsId; non-positive ids do nothing, and the bean must not be null.
	 */
	public static void saveOneNewsTime(NewsTimeBean newsBean) {
		if (newsBean.getNewsId() > 0) {
			Cache.clear();
			NewsTimeBean exist = new Select().from(NewsTimeBean.class)
					.where("newsId = ?", newsBean.getNewsId()).executeSingle();
			if (exist == null) {
				newsBean.save();
			} else {
				ObjectUtils.copy(newsBean, exist);
				exist.save();
			}
			Log.i(TAG, "saveOneNewsTime:" + newsBean);
		}
	}

	/**
	 * Reads the NewsTimeBean sharing the news item's newsId; non-positive ids return null.
	 */
	public static NewsTimeBean getOneNewsTime(NewsBean newsBean) {
		if (newsBean.getNewsId() <= 0) {
			return null;
		}
		Cache.clear();
		NewsTimeBean newstime = new Select().from(NewsTimeBean.class)
				.where("newsId = ?", newsBean.getNewsId()).executeSingle();
		Log.i(TAG, "getOneNewsTime:" + newstime);
		return newstime;
	}

}
