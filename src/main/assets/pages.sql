-- The page database shipped as com.jalvedex.gameengine.new.lite.treasure.161.db.bin (gzipped):
--   sqlite3 pages.db < pages.sql && gzip -9 -n -c pages.db > com.jalvedex.gameengine.new.lite.treasure.161.db.bin
-- One plain page per page name the code opens; "<name>.zh_CN" is a page's Chinese variant.
-- type and flag come with page updates (ContentDbManager.updatePages); the version is user_version.
CREATE TABLE pages (name TEXT PRIMARY KEY, content TEXT, type INTEGER, flag INTEGER);
INSERT INTO pages VALUES ('static_home', '<html><head><link rel="stylesheet" href="papaya_cache_bundle://style.css"></head><body><h1>Home</h1><p><a href="papaya://slidenewpage?static_friends">Friends</a></p><p><a href="papaya://slidenewpage?static_leaderboard">Leaderboard</a></p><p><a href="papaya://slidenewpage?static_achievement">Achievements</a></p><p><a href="papaya://slidenewpage?static_chat">Chat</a></p></body></html>', 0, 0);
INSERT INTO pages VALUES ('static_home.zh_CN', '<html><head><link rel="stylesheet" href="papaya_cache_bundle://style.css"></head><body><h1>首页</h1><p><a href="papaya://slidenewpage?static_friends">好友</a></p><p><a href="papaya://slidenewpage?static_leaderboard">排行榜</a></p><p><a href="papaya://slidenewpage?static_achievement">成就</a></p><p><a href="papaya://slidenewpage?static_chat">聊天</a></p></body></html>', 0, 0);
INSERT INTO pages VALUES ('static_gameengine', '<html><head><link rel="stylesheet" href="papaya_cache_bundle://style.css"></head><body><h1>Treasure</h1><p><a href="papaya://startgame">Play</a></p><p><a href="papaya://slidenewpage?static_localleaderboard">Local scores</a></p></body></html>', 0, 0);
INSERT INTO pages VALUES ('static_more', '<html><head><link rel="stylesheet" href="papaya_cache_bundle://style.css"></head><body><h1>More games</h1></body></html>', 0, 0);
INSERT INTO pages VALUES ('static_welcome', '<html><head><link rel="stylesheet" href="papaya_cache_bundle://style.css"></head><body><h1>Welcome</h1><p><a href="papaya://slidenewpage?static_home">Home</a></p></body></html>', 0, 0);
INSERT INTO pages VALUES ('static_wallpaper_settings', '<html><head><link rel="stylesheet" href="papaya_cache_bundle://style.css"></head><body><h1>Wallpaper settings</h1></body></html>', 0, 0);
INSERT INTO pages VALUES ('static_friends', '<html><head><link rel="stylesheet" href="papaya_cache_bundle://style.css"></head><body><h1>Friends</h1></body></html>', 0, 0);
INSERT INTO pages VALUES ('static_pmail', '<html><head><link rel="stylesheet" href="papaya_cache_bundle://style.css"></head><body><h1>Mail</h1></body></html>', 0, 0);
INSERT INTO pages VALUES ('static_avatar', '<html><head><link rel="stylesheet" href="papaya_cache_bundle://style.css"></head><body><h1>Avatar</h1></body></html>', 0, 0);
INSERT INTO pages VALUES ('static_leaderboard', '<html><head><link rel="stylesheet" href="papaya_cache_bundle://style.css"></head><body><h1>Leaderboard</h1></body></html>', 0, 0);
INSERT INTO pages VALUES ('static_localleaderboard', '<html><head><link rel="stylesheet" href="papaya_cache_bundle://style.css"></head><body><h1>Local leaderboard</h1></body></html>', 0, 0);
INSERT INTO pages VALUES ('static_invite', '<html><head><link rel="stylesheet" href="papaya_cache_bundle://style.css"></head><body><h1>Invite</h1></body></html>', 0, 0);
INSERT INTO pages VALUES ('static_achievement', '<html><head><link rel="stylesheet" href="papaya_cache_bundle://style.css"></head><body><h1>Achievements</h1></body></html>', 0, 0);
INSERT INTO pages VALUES ('static_circle', '<html><head><link rel="stylesheet" href="papaya_cache_bundle://style.css"></head><body><h1>Circle</h1></body></html>', 0, 0);
INSERT INTO pages VALUES ('static_chat', '<html><head><link rel="stylesheet" href="papaya_cache_bundle://style.css"></head><body><h1>Chat</h1></body></html>', 0, 0);
INSERT INTO pages VALUES ('static_lbs', '<html><head><link rel="stylesheet" href="papaya_cache_bundle://style.css"></head><body><h1>Nearby</h1></body></html>', 0, 0);
PRAGMA user_version = 1;
