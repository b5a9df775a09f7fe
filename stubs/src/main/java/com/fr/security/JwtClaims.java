// Replacement for the framework's token contents: the claims a JwtUtils token carries.
package com.fr.security;

import io.jsonwebtoken.Claims;

public class JwtClaims {

    private final Claims claims;

    JwtClaims(Claims claims) {
        this.claims = claims;
    }

    public String getSubject() {
        return claims.getSubject();
    }

    public String getDescription() {
        return claims.get("description", String.class);
    }
}
