/*
 * JPA entity mapped to table fine_blocked_ip: ip must not be null, while blockTime has no such
 * constraint and may be left unset.
 */
package com.fr.decision.security.entity;

import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import java.util.Date;

/**
 * An ip address refused by the platform, since blockTime.
 */
@Entity
@Table(name = "fine_blocked_ip")
public class BlockIpEntity extends BaseEntity {

    @Column(name = "ip", nullable = false)
    private String ip;

    @Column(name = "blockTime")
    private Date blockTime;
}
