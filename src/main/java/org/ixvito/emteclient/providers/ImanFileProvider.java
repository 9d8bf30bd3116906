/*
 * Subclasses the support-library FileProvider without adding or overriding any behaviour.
 */
package org.ixvito.emteclient.providers;

import android.support.v4.content.FileProvider;

public class ImanFileProvider extends FileProvider {
}
