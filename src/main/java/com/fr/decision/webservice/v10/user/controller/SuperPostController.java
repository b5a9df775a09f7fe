package com.fr.decision.webservice.v10.user.controller;

public class SuperPostController {
}
