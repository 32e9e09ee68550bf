package app.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Forwards activity results to a FragmentHelper that lives from onCreate until onResume.
 */
public class HelperFragment extends Fragment
{
    private FragmentHelper helper;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // helper is null until onCreate has run.
        helper.handleActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        helper = new FragmentHelper(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        helper.destroy();
    }
}
