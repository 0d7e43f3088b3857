/*
 * Groups small callback interfaces that callers implement to react to a delete state being entered
 * or cancelled, a delete being allowed or refused, a delete, or a request to open a detail
 * position or a category.
 */
package com.valteza.tools;

import com.valteza.api.bean.resource.CategoryBean;

public class CourseCallBack {

    public interface DeleteState {

        void deleteState();

        void canceDeleteState();
    }

    public interface IsCanDelete {

        void canDelete();

        void canNotDelete();
    }

    public interface Delete {

        void delete();
    }

    public interface OpenDetail {
        void onpenDetail(int position);
    }

    public interface OpenCategory {
        void openCategory(CategoryBean categoryBean);
    }
}
