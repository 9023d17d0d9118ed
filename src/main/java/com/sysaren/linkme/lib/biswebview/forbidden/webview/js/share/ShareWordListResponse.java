/*
 * Holds the reply to the share word-list request. data wraps a list, and each ListBean entry
 * carries one share item's group description and id, link, icon, numeric share id, text, title and
 * status as public fields.
 */
package com.sysaren.linkme.lib.biswebview.forbidden.webview.js.share;

import android.support.annotation.Keep;

import com.sysaren.linkme.lib.bisnet.PAResponse;

import java.io.Serializable;
import java.util.List;

public class ShareWordListResponse extends PAResponse implements Serializable {
  private static final long serialVersionUID = -2702905940418416102L;
  public DataBean data;

  @Keep
  public static class DataBean implements Serializable {

    private static final long serialVersionUID = -624217220885137572L;
    public List<ListBean> list;

    @Keep
    public static class ListBean implements Serializable {

      private static final long serialVersionUID = 1498788858878486142L;
      public String groupDesc;

      public String groupId;
      public String linkUrl;
      public String shareIcon;
      public int shareId;
      public String shareText;
      public String shareTitle;
      public String status;
    }
  }
}
