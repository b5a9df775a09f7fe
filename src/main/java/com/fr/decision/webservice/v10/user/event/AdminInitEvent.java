package com.fr.decision.webservice.v10.user.event;

public class AdminInitEvent {
}
