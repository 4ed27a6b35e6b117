package prisaro.gametest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a static test method of a class listed in DfmGameTests; the values become the test's
 * TestData.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    /** Structure name in the mod's namespace, e.g. "empty_small". */
    String template();

    /** Tests of one batch share an environment; empty means "default". */
    String batch() default "";

    int timeoutTicks() default 100;

    int setupTicks() default 0;

    boolean required() default true;

    boolean skyAccess() default false;
}
