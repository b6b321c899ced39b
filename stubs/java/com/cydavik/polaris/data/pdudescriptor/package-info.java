/**
 * Stand-in for the host platform's PDU descriptor model, bound to XML by its fields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package com.cydavik.polaris.data.pdudescriptor;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
