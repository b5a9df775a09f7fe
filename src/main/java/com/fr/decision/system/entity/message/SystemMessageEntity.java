/*
 * Stores rows of kind system in the shared message table and reads them back, through fill, as
 * plain Message beans that hold only the shared fields.
 */
package com.fr.decision.system.entity.message;

import com.fr.decision.system.bean.message.Message;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * A message shown in the platform.
 */
@Entity
@DiscriminatorValue("system")
public class SystemMessageEntity extends MessageEntity {

    @Override
    public Message toMessage() {
        return fill(new Message());
    }
}
