package com.fr.decision.webservice.utils.user.source;

public class SyncUserType {
}
