package com.fr.decision.webservice.utils;

public class DecisionStatusService {
}
