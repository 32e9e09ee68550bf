package app.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Forwards activity results to a FragmentHelper that lives from H0 until c1.
 */
public class HelperFragment extends Fragment
{
    private FragmentHelper helper;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // helper is null until H0 has run.
        helper.handleActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void H0(Bundle savedInstanceState)
    {
        super.H0(savedInstanceState);

        helper = new FragmentHelper(this);
    }

    @Override
    public void c1()
    {
        super.c1();

        helper.destroy();
    }
}
