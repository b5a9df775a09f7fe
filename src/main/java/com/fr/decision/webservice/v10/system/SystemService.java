package com.fr.decision.webservice.v10.system;

public class SystemService {
}
