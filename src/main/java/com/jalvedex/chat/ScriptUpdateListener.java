package com.jalvedex.chat;

/**
 * Handles the reply to the script checksum request by comparing the returned md5 text with the md5
 * of the local script. On a mismatch it queues a download of the script, handled by the owner's
 * scriptUpdateListener, and in force-update mode shows a loading message. A match, a failed
 * connection or any exception calls startGame instead.
 */
final class ScriptUpdateListener implements HttpConnection.ConnectionListener {
  ScriptUpdateListener(ResourceManager owner) {
    this.owner = owner;
  }

  @Override
  public final void connectionFailed(HttpConnection con, int errorCode) {
    // Clearing the field lets checkScriptUpdate start a new check later.
    owner.scriptCheckRequest = null;
    owner.startGame();
  }

  @Override
  public final void connectionFinished(HttpConnection con) {
    owner.scriptCheckRequest = null;
    try {
      byte data[] = con.getData();
      String md5 = StringUtils.utf8_decode(data);

    // download the script again when the remote checksum differs from the local one
    if (!md5.equalsIgnoreCase(FileUtils.md5(owner.getScriptData()))) {
        // Replaces the finished check request, so checkScriptUpdate still sees work in progress
        // while the script downloads.
        owner.scriptCheckRequest = new SessionWebRequest(SDKConfig
                .url(SDKConfig.scriptName), false);
        owner.scriptCheckRequest.setRequireSid(false);
        owner.scriptCheckRequest.setDispatchable(false);
        owner.scriptCheckRequest
                .setDelegate(owner.scriptUpdateListener);
        AppContext.getInstance().getWebCache().insertRequest(
                owner.scriptCheckRequest);
        // The loading message is shown only in force-update mode and only when a host controller
        // exists.
        if (owner.gameHost != null && owner.gameHost.getController() != null && SDKConfig.forceUpdate) {
            owner.gameHost.getController().showLoading(
                    StringResources.getString("game.updating_script"), true);
        }
      } else {
        owner.startGame();
      }
    } catch (Exception e) {
      FileUtils.Logger.w("Failed to check script update: " + e);
      owner.startGame();
    }
  }

  private ResourceManager owner;
}
