/*
 * Share callback typed for Sharer.Result, registered on the ShareDialog by fbShare.
 */
package com.common.lib.listener;

import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;

public interface FbShareListener extends FacebookCallback<Sharer.Result> {
}
