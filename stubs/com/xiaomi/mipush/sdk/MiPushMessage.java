// Stand-in for the MiPush SDK's MiPushMessage (com.xiaomi.mipush.sdk): the stand-in never pushes
// messages, so this only names the type.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * No content, title or extras here, unlike the SDK's message.
 */
public class MiPushMessage implements Serializable {
	private static final long serialVersionUID = 1L;
}
