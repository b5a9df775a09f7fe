package com.fr.decision.webservice.v10.datasource.dataset.processor.impl;

import com.fr.base.TableData;
import com.fr.decision.fun.UniversalServerTableDataProvider;

/**
 * Base of the data set providers built into the program.
 */
public abstract class EmbedDataSetProvider<T extends TableData> implements UniversalServerTableDataProvider<T> {
}
