package quiz.core.app.knowledge.binder;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.Ids;
import common.util.AppUtils;
import quiz.core.app.model.KnowledgeCategory;

/**
 * Shows knowledge categories in the rows of item_knowledge_category.
 */
public class KnowledgeItemBinder {

    /**
     * One row: the category's name, a bar and the percentage.
     */
    public static class KnowledgeItemView {
        public final TextView name;
        public final ProgressBar progress;
        public final TextView value;

        public KnowledgeItemView(View row) {
            name = (TextView) row.findViewById(Ids.tv_knowledge_category_name);
            progress = (ProgressBar) row.findViewById(Ids.pb_knowledge_category);
            value = (TextView) row.findViewById(Ids.tv_knowledge_category_value);
        }

        public void bind(KnowledgeCategory category) {
            name.setText(category.name);
            progress.setProgress(category.value);
            value.setText(category.value + "%");
            if (!AppUtils.isBlank(category.color)) {
                progress.setProgressTintList(ColorStateList.valueOf(Color.parseColor(category.color)));
            }
        }
    }
}
