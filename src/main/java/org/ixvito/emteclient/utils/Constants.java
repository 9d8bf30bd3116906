/*
 * Holds one shared string constant whose value equals its own name.
 */
package org.ixvito.emteclient.utils;

public final class Constants {

    public static final String unique_device_id = "unique_device_id";
}
