package com.fr.decision.webservice.v10.security;

public class SecurityService {
}
