package quiz.core.app.profile.holder;

import android.view.View;
import android.widget.TextView;

import com.zenmeren.wikiquiz.profile.ProfileActivity;

import app.Ids;
import app.model.ProfileAttribute;
import app.util.FontProvider;

/**
 * One ranking row of the profile, hidden until a ranking is bound to it.
 */
public class RankItemHolder {
    public final View itemView;
    public final TextView position;
    public final TextView name;
    public final TextView value;

    public RankItemHolder(View itemView) {
        this.itemView = itemView;
        position = (TextView) itemView.findViewById(Ids.tv_rank_position);
        name = (TextView) itemView.findViewById(Ids.tv_rank_name);
        value = (TextView) itemView.findViewById(Ids.tv_rank_value);
    }

    public void bind(ProfileActivity activity, ProfileAttribute attribute, long userId) {
        position.setTypeface(FontProvider.getInstance().titleFont);
        position.setText(String.valueOf(attribute.values.get(attribute.keys.position)));
        name.setTypeface(FontProvider.getInstance().labelFont);
        name.setText((String) attribute.values.get(attribute.keys.name));
        value.setTypeface(FontProvider.getInstance().valueFont);
        value.setText((String) attribute.values.get(attribute.keys.value));
        itemView.setVisibility(View.VISIBLE);
    }
}
