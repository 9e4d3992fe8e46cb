// Stand-in for the modified ACRA that the SDK is built on and that no registry serves (see README).
package org.acra.sender;

import android.content.Context;

import org.acra.config.ACRAConfiguration;

public interface ReportSenderFactory {

    ReportSender create(Context context, ACRAConfiguration config);
}
