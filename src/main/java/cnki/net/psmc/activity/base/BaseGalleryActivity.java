/*
 * Hosts a new GalleryFragment in a container the subclass names, through the platform fragment
 * manager, and forwards sendPhotos to it; attachFragment must run first, since fragment is unset
 * until then.
 */
package cnki.net.psmc.activity.base;

import android.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import cnki.net.psmc.fragment.detail.GalleryFragment;

public abstract class BaseGalleryActivity extends AppCompatActivity
        implements GalleryFragment.OnGalleryAttachedListener {

    private GalleryFragment fragment;

    protected void attachFragment(int containerViewId) {
        fragment = GalleryFragment.newInstance();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(containerViewId, fragment).commit();
    }

    protected void sendPhotos() {
        fragment.sendPhotos();
    }
}
