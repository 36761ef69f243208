/*
 * Base for page adapters. Subclasses must supply getCount and isViewFromObject and must override
 * instantiateItem and destroyItem, which throw otherwise. The remaining hooks do nothing or return
 * null, and observable is where observers of data changes register.
 */
package app.pager;

import android.database.DataSetObservable;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter
{
    public final DataSetObservable observable = new DataSetObservable();
    
     public abstract int getCount();

     public Object instantiateItem(ViewGroup container, int position)
     {
         // Throwing here makes a missing override fail at the first page request rather than
         // return no page.
         throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
     }

     public void destroyItem(int position, Object object)
     {
         throw new UnsupportedOperationException("Required method destroyItem was not overridden");
     }

     public abstract boolean isViewFromObject(View view, Object object);

     public void startUpdate() {}

     public void finishUpdate(ViewGroup container) {}

     /**
      * null means the adapter has no state of its own to save.
      */
     public Parcelable saveState()
     {
         return null;
     }

     public void restoreState(Parcelable state, ClassLoader loader) {}

     public CharSequence getPageTitle(int position)
     {
         return null;
     }

     public void setPrimaryItem(Object object) {}

    // only takes and releases the adapter's lock
    public final void waitForUpdates()
    {
        synchronized(this) {
        }
    }
}
