package app.fragment;

import android.content.Intent;

import androidx.activity.result.ActivityResultRegistryOwner;
import androidx.fragment.app.Fragment;

/**
 * Hands a fragment's activity results on to the result registry its host offers, until destroyed.
 */
class FragmentHelper
{
    private Fragment fragment;

    FragmentHelper(Fragment fragment)
    {
        this.fragment = fragment;
    }

    void handleActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // After destroy(), or while the host offers no registry, the result is dropped.
        if (fragment != null && fragment.getHost() instanceof ActivityResultRegistryOwner)
        {
            ((ActivityResultRegistryOwner) fragment.getHost()).getActivityResultRegistry()
                    .dispatchResult(requestCode, resultCode, intent);
        }
    }

    void destroy()
    {
        fragment = null;
    }
}
