// Facade under the shrunk name butterknife.a.a_2 for ButterKnife's DebouncingOnClickListener:
// its click goes to a(View).
package butterknife.a;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public abstract class a_2 extends DebouncingOnClickListener {
    @Override
    public void doClick(View v) {
        a(v);
    }

    public abstract void a(View v);
}
