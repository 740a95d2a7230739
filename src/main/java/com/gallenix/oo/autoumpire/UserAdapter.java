package com.gallenix.oo.autoumpire;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import java.util.List;

class UserAdapter extends ArrayAdapter<User> {

    private static final String TAG = "AUDebug UserAdapter";

    UserAdapter(@NonNull Context context, @NonNull List<User> users) {
        // A resource of 0 is passed because getView always inflates R.layout.user itself.
        super(context,0, users);
    }

    UserAdapter(@NonNull Context context, int resource, @NonNull List<User> users) {
        super(context, resource, users);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // Get the data item for this position
        User currentUser = getItem(position);

        // For a null item, convertView is returned unchanged, which may be null.
        if(currentUser!=null) {
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.user, parent, false);
            }

            // Hidden users still occupy a row, but it collapses to nothing. A recycled view must
            // have its visibility reset, which the VISIBLE branch does.
            if (currentUser.Visible) {
                // Lookup view for data population
                TextView tvNickname = convertView.findViewById(R.id.tvNickname);

                ImageView img = convertView.findViewById(R.id.imgCover);

                // Populate the data into the template view using the data object
                tvNickname.setText(currentUser.strNickname);
                // Sources of 10 characters or fewer, including the default empty string, fall back
                // to the built-in friends icon. Only longer ones are loaded by Ion.
                if (currentUser.strPicSrc.length() > 10) {
                    Ion.with(img).load(currentUser.strPicSrc);
                } else {
                    img.setImageResource(R.mipmap.ic_friends);
                }

                ConstraintLayout clUser = convertView.findViewById(R.id.clUser);
                clUser.setVisibility(View.VISIBLE);
            } else {
                ConstraintLayout clUser = convertView.findViewById(R.id.clUser);
                clUser.setVisibility(View.GONE);
            }
        }

        // Return the completed view to render on screen
        return convertView;
    }
}
