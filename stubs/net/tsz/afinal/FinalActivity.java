// Stand-in for afinal's FinalActivity (library not served): after every setContentView it fills
// each @ViewInject field with findViewById(id) and binds the named click / item-click methods.
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		inject(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		inject(this);
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		super.setContentView(view, params);
		inject(this);
	}

	/** Injects the @ViewInject fields of the activity's class and its superclasses. */
	static void inject(final Activity activity) {
		// Superclasses are walked too, stopping at android. and net.tsz. classes, while afinal
		// injects only the fields declared on the activity's own class.
		for (Class<?> c = activity.getClass(); c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("net.tsz."); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null) continue;
				View v = activity.findViewById(vi.id());
				try {
					f.setAccessible(true);
					f.set(activity, v);
				} catch (Exception e) {
					// A field that cannot be set throws here, whereas afinal catches such
					// exceptions and only prints them.
					throw new RuntimeException("@ViewInject " + c.getName() + "." + f.getName(), e);
				}
				if (v == null) continue;
				if (vi.click().length() > 0) {
					final Method m = find(activity.getClass(), vi.click(), View.class);
					v.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							call(m, activity, view);
						}
					});
				}
				if (vi.itemClick().length() > 0) {
					final Method m = find(activity.getClass(), vi.itemClick(), AdapterView.class, View.class, int.class, long.class);
					((AdapterView<?>) v).setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							call(m, activity, parent, view, position, id);
						}
					});
				}
			}
		}
	}

	private static Method find(Class<?> c, String name, Class<?>... types) {
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			try {
				Method m = k.getDeclaredMethod(name, types);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		throw new RuntimeException("no method " + name + " in " + c.getName());
	}

	private static void call(Method m, Object target, Object... args) {
		try {
			m.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException) throw (RuntimeException) t;
			if (t instanceof Error) throw (Error) t;
			throw new RuntimeException(t);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
