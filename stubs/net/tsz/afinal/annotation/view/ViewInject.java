// Stand-in for afinal's @ViewInject (library not served): marks an activity field that
// FinalActivity/FinalFragmentActivity fill with the view of the given id after setContentView,
// optionally binding a click (method taking a View) or item-click handler by method name.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int id();

	String click() default "";

	String itemClick() default "";
}
