package com.valteza.comm.sync.imp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.valteza.comm.db.InternalSQLiteOpenHelper;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.sync.imp.synctask.ParamBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Process-wide owner of the sync tasks. Keeps the SyncTaskInfo rows (table "SyncTaskInfo" of the
 * comm database) in memory, runs each task on a worker thread, persists every state or progress
 * change and reports it to the listeners on the main thread. Work on the same task id is
 * serialized: a new run or a file cleanup waits for the previous run of that id to end.
 */
public class SyncTaskEngine {

	/** Called on the main thread with a copy of the changed task. */
	public interface Listener {
		void onChanged(SyncTaskInfo info);
	}

	private static SyncTaskEngine instance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<Listener>();
	/** Rows by _id, loaded on first use. */
	private Map<Integer, SyncTaskInfo> infos;
	/** The current run of each row, by _id. */
	private final Map<Integer, Run> runs = new HashMap<Integer, Run>();
	/** The last work submitted for each task id. */
	private final Map<String, Future<?>> lastWork = new HashMap<String, Future<?>>();
	private Dao<SyncTaskInfo, Integer> dao;

	/** The engine of the application of context (a new Application, as in tests, gets a new one). */
	public static synchronized SyncTaskEngine getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app)
			instance = new SyncTaskEngine(app);
		return instance;
	}

	private SyncTaskEngine(Context context) {
		this.context = context;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	/** Copies of all stored tasks, in creation order. Never null. */
	public synchronized List<SyncTaskInfo> getAllSyncTaskInfo() {
		List<SyncTaskInfo> list = new ArrayList<SyncTaskInfo>();
		for (SyncTaskInfo info : rows().values())
			list.add(copy(info));
		return list;
	}

	/**
	 * Runs the task. A new info (no _id) is stored, or reuses the row with the same id (taking the
	 * new name and ParamBean); its _id is written back. A running task is left alone.
	 */
	public void startTask(SyncTaskInfo info) {
		SyncTaskInfo row;
		synchronized (this) {
			row = find(info);
			if (row != null && runs.containsKey(row._id)) {
				info._id = row._id;
				return;
			}
			if (row == null) {
				row = copy(info);
				row._id = 0;
				row.progress = 0;
				row.createTime = System.currentTimeMillis();
				row.updateTime = row.createTime;
				try {
					dao().create(row);
				} catch (SQLException e) {
					e.printStackTrace();
					return;
				}
				infos.put(row._id, row);
			} else if (info._id == 0) {
				row.name = info.name;
				row.className = info.className;
				row.param = info.param;
				row.progress = 0;
			}
			info._id = row._id;
			ParamBean bean = paramBean(row);
			if (bean == null) {
				row.state = SyncTask.State.ERROR.getValue();
			} else {
				row.state = SyncTask.State.START.getValue();
				final Run run = new Run(row, bean.getSyncTask());
				run.task.setStateListener(run);
				runs.put(row._id, run);
				final Future<?> previous = lastWork.get(row.id);
				lastWork.put(row.id, executor.submit(new Runnable() {
					@Override
					public void run() {
						await(previous);
						execute(run);
					}
				}));
			}
			save(row);
		}
		notifyChanged(row);
	}

	/** Asks the running task to stop and marks it STOP. */
	public void stopTask(SyncTaskInfo info) {
		SyncTaskInfo row;
		Run run;
		synchronized (this) {
			row = find(info);
			if (row == null)
				return;
			run = cancel(row);
			row.state = SyncTask.State.STOP.getValue();
			save(row);
		}
		if (run != null)
			run.task.stop();
		notifyChanged(row);
	}

	/**
	 * Removes the row and lets the task delete its files: a running task is told to delete,
	 * otherwise a rebuilt task deletes once earlier work of the same id has ended.
	 */
	public void deleteTask(SyncTaskInfo info) {
		SyncTaskInfo row;
		Run run;
		synchronized (this) {
			row = find(info);
			if (row == null)
				return;
			run = cancel(row);
			infos.remove(row._id);
			try {
				dao().deleteById(row._id);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			row.state = SyncTask.State.INVALID.getValue();
			row.progress = 0;
			if (run == null) {
				final ParamBean bean = paramBean(row);
				if (bean != null) {
					final Future<?> previous = lastWork.get(row.id);
					lastWork.put(row.id, executor.submit(new Runnable() {
						@Override
						public void run() {
							await(previous);
							try {
								bean.getSyncTask().delete();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}));
				}
			}
		}
		if (run != null)
			run.task.delete();
		notifyChanged(row);
	}

	/** Takes the row's running work out of the table and tells it to stop; null if none was running. */
	private Run cancel(SyncTaskInfo row) {
		Run run = runs.remove(row._id);
		if (run != null)
			run.cancelled = true;
		return run;
	}

	private void execute(Run run) {
		if (run.cancelled)
			return;
		boolean failed = false;
		try {
			run.task.execute();
		} catch (Throwable e) {
			e.printStackTrace();
			failed = true;
		}
		SyncTaskInfo row = run.row;
		synchronized (this) {
			if (runs.get(row._id) != run)
				return;
			runs.remove(row._id);
			// a task that ended without reporting an end state
			if (!failed && row.state != SyncTask.State.START.getValue())
				return;
			row.state = (failed ? SyncTask.State.ERROR : SyncTask.State.STOP).getValue();
			save(row);
		}
		notifyChanged(row);
	}

	/**
	 * Applies a report of a run. Reports of a deleted row are dropped; a stopped run (no longer
	 * current) may still update the progress, but cannot mark the row as running again.
	 */
	private void onStateChange(Run run, SyncTask.State state, int progress, String param) {
		SyncTaskInfo row = run.row;
		synchronized (this) {
			if (infos.get(row._id) != row)
				return;
			Run current = runs.get(row._id);
			if (current != null && current != run)
				return;
			if (current == null && state == SyncTask.State.START)
				state = SyncTask.State.STOP;
			row.state = state.getValue();
			row.progress = progress;
			if (param != null)
				row.param = param;
			save(row);
		}
		notifyChanged(row);
	}

	/** Rebuilds the ParamBean: public (Context) constructor, else no-arg, then parse(param). */
	private ParamBean paramBean(SyncTaskInfo row) {
		try {
			Class<?> clazz = Class.forName(row.className);
			Object bean;
			try {
				bean = clazz.getConstructor(Context.class).newInstance(context);
			} catch (NoSuchMethodException e) {
				bean = clazz.getConstructor().newInstance();
			}
			return ((ParamBean) bean).parse(row.param);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private SyncTaskInfo find(SyncTaskInfo info) {
		Map<Integer, SyncTaskInfo> rows = rows();
		SyncTaskInfo row = info._id != 0 ? rows.get(info._id) : null;
		if (row == null && info.id != null) {
			for (SyncTaskInfo r : rows.values()) {
				if (info.id.equals(r.id))
					return r;
			}
		}
		return row;
	}

	/** Loads the rows once; rows left running by an ended process become STOP. */
	private Map<Integer, SyncTaskInfo> rows() {
		if (infos == null) {
			infos = new LinkedHashMap<Integer, SyncTaskInfo>();
			try {
				for (SyncTaskInfo row : dao().queryBuilder().orderBy("_id", true).query()) {
					if (row.state == SyncTask.State.START.getValue()) {
						row.state = SyncTask.State.STOP.getValue();
						dao().update(row);
					}
					infos.put(row._id, row);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return infos;
	}

	private Dao<SyncTaskInfo, Integer> dao() throws SQLException {
		if (dao == null) {
			InternalSQLiteOpenHelper helper = new InternalSQLiteOpenHelper(context);
			TableUtils.createTableIfNotExists(helper.getConnectionSource(), SyncTaskInfo.class);
			dao = helper.getDao(SyncTaskInfo.class);
		}
		return dao;
	}

	private void save(SyncTaskInfo row) {
		row.updateTime = System.currentTimeMillis();
		try {
			dao().update(row);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void notifyChanged(SyncTaskInfo row) {
		final SyncTaskInfo info;
		synchronized (this) {
			info = copy(row);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : listeners)
					listener.onChanged(info);
			}
		});
	}

	private static void await(Future<?> future) {
		if (future == null)
			return;
		try {
			future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static SyncTaskInfo copy(SyncTaskInfo info) {
		SyncTaskInfo c = new SyncTaskInfo();
		c._id = info._id;
		c.id = info.id;
		c.name = info.name;
		c.state = info.state;
		c.progress = info.progress;
		c.className = info.className;
		c.param = info.param;
		c.createTime = info.createTime;
		c.updateTime = info.updateTime;
		return c;
	}

	/** One execution of a row's task. */
	private class Run implements SyncTask.StateListener {
		final SyncTaskInfo row;
		final SyncTask<?> task;
		volatile boolean cancelled;

		Run(SyncTaskInfo row, SyncTask<?> task) {
			this.row = row;
			this.task = task;
		}

		@Override
		public void onStateChange(SyncTask.State state, int progress, String param) {
			SyncTaskEngine.this.onStateChange(this, state, progress, param);
		}
	}
}
