package com.valteza.comm.db;

import android.content.Context;
import android.net.Uri;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Table access for one SimpleBean class. Every successful write notifies getUri() through the
 * ContentResolver. Pages are 1-based.
 */
public class SimpleDB<T extends SimpleBean> extends BaseDB {

	protected final Class<T> clazz;

	public SimpleDB(Context context, Class<T> clazz) {
		super(context);
		this.clazz = clazz;
	}

	public Dao<T, String> getDao() throws SQLException {
		return getDao(clazz);
	}

	public Uri getUri() {
		return Uri.parse("content://valteza_" + clazz.getSimpleName() + "/");
	}

	/**
	 * Sets createDate and updateDate to now and inserts the row.
	 *
	 * @return rows created, -1 on error
	 */
	public int createForDB(T bean) {
		try {
			bean.createDate = new Date();
			bean.updateDate = bean.createDate;
			return changed(getDao().create(bean));
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Sets updateDate to now and updates the row with the bean's id.
	 *
	 * @return rows updated, -1 on error
	 */
	public int updataForDB(T bean) {
		try {
			bean.updateDate = new Date();
			return changed(getDao().update(bean));
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Updates the row when the bean has an id that still exists, otherwise inserts it.
	 */
	public int saveForDB(T bean) {
		if (bean._id != 0) {
			int n = updataForDB(bean);
			if (n != 0) {
				return n;
			}
		}
		return createForDB(bean);
	}

	/**
	 * @return rows deleted, -1 on error
	 */
	public int deleteForDB(List<T> beans) {
		if (beans == null || beans.isEmpty()) {
			return 0;
		}
		try {
			return changed(getDao().delete(beans));
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Rows equal to the example in every field that is not at its default value (null, 0, false).
	 * Never null.
	 */
	public List<T> queryForDB(T example) {
		try {
			return getDao().queryForMatching(example);
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<T>();
		}
	}

	/**
	 * One page, most recently updated first. Never null.
	 */
	public List<T> queryForDB(int currentPage, int pageSize) {
		return queryForDB(currentPage, pageSize, false);
	}

	/**
	 * One page ordered by updateDate (then id), ascending when asc is true. Never null.
	 */
	public List<T> queryForDB(int currentPage, int pageSize, boolean asc) {
		try {
			return getDao().queryBuilder()
					.orderBy("updateDate", asc).orderBy("_id", asc)
					.offset((long) (Math.max(currentPage, 1) - 1) * pageSize)
					.limit((long) pageSize).query();
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<T>();
		}
	}

	private int changed(int rows) {
		if (rows > 0) {
			context.getContentResolver().notifyChange(getUri(), null);
		}
		return rows;
	}
}
