// Replacement for the framework's token helper: JWTs signed and verified by jjwt with a key made at start.
package com.fr.security;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import javax.crypto.SecretKey;
import java.util.Date;
import java.util.UUID;

public class JwtUtils {

    private static final long DEFAULT_TIMEOUT = 2 * 60 * 60 * 1000L;
    private static final String DESCRIPTION = "description";
    private static final SecretKey KEY = Keys.secretKeyFor(SignatureAlgorithm.HS256);

    private JwtUtils() {
    }

    public static String createDefaultJWT(String subject) {
        return createDefaultJWT(subject, null);
    }

    public static String createDefaultJWT(String subject, String description) {
        return createDefaultJWT(subject, description, DEFAULT_TIMEOUT);
    }

    /**
     * A token for the subject that expires timeout milliseconds from now.
     */
    public static String createDefaultJWT(String subject, String description, long timeout) {
        long now = System.currentTimeMillis();
        return Jwts.builder()
                .setId(UUID.randomUUID().toString())
                .setSubject(subject)
                .claim(DESCRIPTION, description)
                .setIssuedAt(new Date(now))
                .setExpiration(new Date(now + timeout))
                .signWith(KEY)
                .compact();
    }

    /**
     * The claims of a token signed with this program's key, expired or not. Throws for any other token.
     */
    public static JwtClaims parseJWT(String token) {
        try {
            return new JwtClaims(parse(token));
        } catch (ExpiredJwtException e) {
            return new JwtClaims(e.getClaims());
        }
    }

    /**
     * True while the token is valid: signed with this program's key and not expired.
     */
    public static boolean checkJWTExpired(String token) {
        try {
            parse(token);
            return true;
        } catch (JwtException | IllegalArgumentException e) {
            return false;
        }
    }

    private static Claims parse(String token) {
        return Jwts.parserBuilder().setSigningKey(KEY).build().parseClaimsJws(token).getBody();
    }
}
