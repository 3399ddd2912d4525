/*
 * Stand-in for icepick's @State (frankiesardo:icepick is not served by any registry here): marks the
 * fields com.livefront.bridge.Bridge (stand-in) saves into and restores from the instance-state Bundle.
 */
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface State {
}
