package com.fr.decision.webservice.v10.message;

public class MessageService {
}
