/*
 * Renders the details bubble for one place. The activity passes a MarkerInfo serialised as JSON in
 * the arguments, and onCreateView deserialises it with Gson and reveals only the rows whose text
 * is non-empty. onViewCreated then connects the phone rows to the dialer and the email row to a
 * mailto intent.
 */
package com.caltedor.jourdefemme.maps;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltedor.jourdefemme.R;
import com.google.gson.Gson;

public class InfoBoubbleFragment extends Fragment
{
    private MarkerInfo mkInfo;

    /**
     * Keeping the data in the arguments Bundle under "strInfo" means it is restored if the
     * fragment is recreated.
     */
    public static InfoBoubbleFragment newInstance(String strInfo)
    {
        InfoBoubbleFragment fragment = new InfoBoubbleFragment();
        Bundle args = new Bundle();
        args.putString("strInfo", strInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View infoWindow = inflater.inflate(R.layout.fragment_marker_ballon, container, false);
        TextView textV;

        // Gson fills the private fields by name, mirroring the toJson call in the activity;
        // without a "strInfo" argument this line fails.
        mkInfo = new Gson().fromJson(getArguments().getString("strInfo"), MarkerInfo.class);

        // Each row is made visible only when its text is non-empty, so a place with only a title
        // shows a one-line bubble.
        if(!TextUtils.isEmpty(mkInfo.getTitle()))
        {
            textV = infoWindow.findViewById(R.id.frgm_ib_title);
            textV.setText(mkInfo.getTitle());
            textV.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(mkInfo.getDescription()))
        {
            textV = infoWindow.findViewById(R.id.frgm_ib_snippet);
            // Long descriptions are cut with an ellipsis at the end.
            textV.setEllipsize(TextUtils.TruncateAt.END);
            textV.setText(mkInfo.getDescription());
            textV.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(mkInfo.getPhoneNumber()))
        {
            textV = infoWindow.findViewById(R.id.frgm_ib_tel);
            textV.setText(mkInfo.getPhoneNumber());
            textV.setVisibility(View.VISIBLE);
            infoWindow.findViewById(R.id.frgm_ib_call).setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(mkInfo.getEMail()))
        {
            textV = infoWindow.findViewById(R.id.frgm_ib_email);
            textV.setText(mkInfo.getEMail());
            // The underline is OR-ed into the existing paint flags so other text styling is kept.
            textV.setPaintFlags(textV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            textV.setVisibility(View.VISIBLE);
        }

        return infoWindow;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The clicked view is compared by identity with views looked up in this bubble, so
                // the number text and the call icon both open the dialer.
                if(v == view.findViewById(R.id.frgm_ib_tel) ||
                        v == view.findViewById(R.id.frgm_ib_call))
                {
                    // ACTION_DIAL only pre-fills the dialer, so the call is not placed without the
                    // user confirming it.
                    startActivity(new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:"+mkInfo.getPhoneNumber())));
                }
                if(v == view.findViewById(R.id.frgm_ib_email))
                {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("mailto:"+mkInfo.getEMail())));
                }
            }
        };
        // All three listeners are set even when a row is hidden; a hidden view receives no clicks.
        view.findViewById(R.id.frgm_ib_tel).setOnClickListener(onClickListener);
        view.findViewById(R.id.frgm_ib_call).setOnClickListener(onClickListener);
        view.findViewById(R.id.frgm_ib_email).setOnClickListener(onClickListener);
    }
}
