package com.fr.decision.webservice.v10.user.remind;

public class UserRemindToolManager {
}
