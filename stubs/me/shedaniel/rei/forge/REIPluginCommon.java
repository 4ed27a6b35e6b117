// Stand-in for REI's me.shedaniel.rei.forge.REIPluginCommon (integration API), written from the mod's callers.
package me.shedaniel.rei.forge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a common plugin that REI finds by scanning for this annotation. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface REIPluginCommon {
}
