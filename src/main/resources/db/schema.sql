-- The tables of the app's SQL Server database, with the columns the players read and write.

CREATE TABLE IF NOT EXISTS cc_user_data (
    UserID NVARCHAR(64),
    Platform NVARCHAR(64),
    UserActivity NVARCHAR(32),
    LastPlatform INT,
    Platforms INT DEFAULT 0,
    ActiveAirPoints INT DEFAULT 0,
    StartTime NVARCHAR(16),
    EndTime NVARCHAR(16),
    Speed REAL,
    Km REAL,
    Kcal FLOAT,
    Rating INT
);

CREATE TABLE IF NOT EXISTS cc_platform_data (
    Platform NVARCHAR(64) PRIMARY KEY,
    Status INT DEFAULT 0,
    Warning INT DEFAULT 0,
    PlatformATS INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS cc_interconnect_contact_data (
    InterconnectEmailContact NVARCHAR(128),
    InterconnectActivity NVARCHAR(32),
    InterconnectStatus INT
);

CREATE TABLE IF NOT EXISTS cc_activity_session_data (
    ActivityEmail NVARCHAR(128),
    ActivityTime NVARCHAR(32),
    ActivityPlatform INT,
    Km REAL,
    Speed REAL,
    Kcal FLOAT,
    Vitality INT
);
