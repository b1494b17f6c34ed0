/*
 * Supplies the fragment_init layout; every override here only calls the superclass and adds
 * nothing of its own.
 */
package tv.classroom.app.capacitacionmovil.modules.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.classroom.app.capacitacionmovil.R;

public class InitFragment extends BaseFragment {

    public InitFragment() {
        // Required empty public constructor
    }



    @Override
    protected void inflateViews(View rootView) {
        super.inflateViews(rootView);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        resourceId = R.layout.fragment_init;
        // resourceId is set just above, before delegating, so the superclass call uses
        // fragment_init.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initializer() {
        super.initializer();

    }

}
