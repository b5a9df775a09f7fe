package com.fr.decision.webservice.v10.message.event;

public class MessageEvent {
}
