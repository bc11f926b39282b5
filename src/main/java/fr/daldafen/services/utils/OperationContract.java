/*
 * Runtime-retained annotation carrying one Formats value, readable through reflection.
 */
package fr.daldafen.services.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface OperationContract {
	Formats format();
}
