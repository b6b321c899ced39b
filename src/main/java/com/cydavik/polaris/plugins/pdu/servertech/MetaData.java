/*
 * Renames PDU outlets and environmental sensors over SNMP for one device identified by an
 * Identity. Both operations resolve the device's IP address through the identity factory and its
 * credentials through the account factory, preferring SNMPv3 and falling back to SNMP. Outlet
 * renaming maps the caller's outlet number to an infeed and outlet index pair and hands the write
 * to OutletDataCollector. Sensor renaming walks the sensor name column itself, writes the new name
 * with an SNMP SET and reads it back to confirm. Each method pushes a logging prefix on entry and
 * pops it in a finally block.
 */
package com.cydavik.polaris.plugins.pdu.servertech;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpErrorUtils;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpProtocolException;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;
import com.cydavik.polaris.plugins.pdu.servertech.collectors.OutletDataCollector;
import com.cydavik.polaris.plugins.pdu.servertech.utils.InfeedOutletCombo;
import com.cydavik.polaris.plugins.pdu.servertech.utils.ServertechUtils;
import com.cydavik.polaris.plugins.utils.AbstractSnmpMetaData;

import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.List;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class MetaData extends AbstractSnmpMetaData {

    /**
     * Serves both as the log category given to the base class and as the ThreadLogger prefix
     * pushed by each method.
     */
    private static final String LOG4J_CATEGORY = "Polaris.ServerTech.Plugin";

    public MetaData() {
        // The Activator instance is dereferenced here, so it has to be available whenever a
        // MetaData is constructed; the SnmpUtils built from its session goes to the base class
        // with the log category.
        super(new SnmpUtils(Activator.getInstance().getSnmpSessionManager().getSnmpSession()), LOG4J_CATEGORY);
    }


	/**
	 * Renames one outlet and returns true only when the outlet id maps to both an infeed and an
	 * outlet index and the collector reports success; an unmapped outlet gives false rather than
	 * an exception. SNMP and host resolution failures become PluginApiActionException, and missing
	 * credentials become PluginApiPersistenceException.
	 */
	public boolean setOutletName(Identity identity, int outletId,
			String newName) throws PluginApiPersistenceException,
			PluginApiActionException {
		// Paired with popPrefix in the finally block, so the prefix is removed on every exit path,
		// including the early return and thrown exceptions.
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		Credentials credentials;
		try {
			if (log.isDebugEnabled())
				log.debug("setOutletName: identity={0}, outletId={1}, newName={2}",
						new Object[]{identity, outletId, newName});
			// Only outlet ids 1 through 99 are accepted; 0, negatives and 100 or more throw
			// IllegalArgumentException, which is not wrapped and reaches the caller as is.
			if (outletId <= 0 || outletId >= 100)
				throw new IllegalArgumentException("Specified outlet id ("
						+ outletId + ") is not supported");
			IdentityFactory identityFactory = AbstractIdentityFactory
					.getInstance();
			String ipAddress = identityFactory.getIpAddress(identity);
			log.info("setOutletName: resolved IP address {0} from identity",
					new Object[]{ipAddress});

			AccountFactory accountFactory = AbstractAccountFactory
					.getInstance();
			// SNMPv3 credentials take precedence; the plain SNMP account is consulted only when no
			// SNMPv3 account exists for the identity.
			credentials = accountFactory.getCredentials(
					AccountFactory.AccountType.SNMPV3, identity);

			if (credentials == null) {
				credentials = accountFactory.getCredentials(
						AccountFactory.AccountType.SNMP, identity);
				if (credentials == null) {
					log.error(
							"Failed to set outlet name of pdu {0}, reason: Failed to retrieve SNMP credentials",
							new Object[]{ipAddress});
					throw new PluginApiPersistenceException(
							"Unable to retrieve SNMP credentials");
				}
			}

			// Get the proxy index
			Integer proxyIndex = AbstractIdentityFactory.getInstance().getProxyIndex(
					identity);
			// A missing or non-positive proxy index falls back to 1, so a stored value of null or
			// 0 is passed on as 1.
			if (proxyIndex == null || proxyIndex < 1) {
				log.info("setOutletName: proxy index of "
						+ ipAddress
						+ " is null or is less than 1. Defaulting to 1");
				proxyIndex = 1;
			}

			// get infeed and outlet index from polaris index

			InfeedOutletCombo infeedOutletId = ServertechUtils
					.getActualOutletIndex(ipAddress, proxyIndex, credentials,
							outletId);

			// The caller's outlet id is a single flat number that getActualOutletIndex turns into
			// the device's infeed and outlet indices; if either part is missing, the rename is
			// abandoned with false.
			if ((infeedOutletId == null) || (infeedOutletId.getInfeedIndex() == null)
					|| (infeedOutletId.getOutletIndex() == null)) {
				return false;
			}

			OutletDataCollector outletDataCollector = new OutletDataCollector();
			// The collector's result is returned directly, so true means the collector accepted
			// the new name for that infeed and outlet pair.
			return outletDataCollector.setOutletName(ipAddress, proxyIndex,
					infeedOutletId.getInfeedIndex(),
					infeedOutletId.getOutletIndex(), credentials, newName);

		} catch (SnmpProtocolException e) {
			// Both SNMP protocol errors and an unresolvable host are logged and rethrown as
			// PluginApiActionException with the original exception as cause.
			log.error("Set outlet name request failed, reason: {0}",
					new Object[]{e.getLocalizedMessage()});
			throw new PluginApiActionException(e.getLocalizedMessage(), e);
        } catch (UnknownHostException e) {
            log.error("Set outlet name request failed, reason: {0}",
                    new Object[]{e.getLocalizedMessage()});
            throw new PluginApiActionException(e.getLocalizedMessage(), e);
		} finally {
			ThreadLogger.popPrefix();
		}

	}

    /**
     * Renames a temperature/humidity sensor and confirms the change by reading it back. Unlike
     * setOutletName, missing credentials produce false instead of an exception. False is also
     * returned when no rows come back, when sensorId exceeds the row count, or when the read-back
     * value does not match.
     */
    @Override
    public boolean setEnvironmentalSensorName(Identity identity, String sensorType, int sensorId, String sensorName)
            throws PluginApiPersistenceException, PluginApiActionException {
        ThreadLogger.pushPrefix(LOG4J_CATEGORY);
        final ThreadLogger log = ThreadLogger.getLogger(MetaData.class);
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to set name '"+sensorName+"' for environmental sensor "+sensorId+" type: "+sensorType);
        }
        try
        {        
            final IdentityFactory idFactory = AbstractIdentityFactory.getInstance();
            final String ipAddress = idFactory.getIpAddress(identity);
            final AccountFactory actFactory = AbstractAccountFactory.getInstance();
            Credentials credentials = actFactory.getCredentials(AccountFactory.AccountType.SNMPV3, identity);
            if (credentials == null) {
                credentials = actFactory.getCredentials(AccountFactory.AccountType.SNMP, identity);
                if (credentials == null) {
                    log.error("Failed to get the SNMPv3/SNMP credentials for {0}. Unable to preform the environmenal sensor renaming", new Object[]{ipAddress});
                    return false;
                }
            }

            try
            {
                if (log.isTraceEnabled())
                {
                    log.trace("Contacting agent {0} for the tabular data at location {1}", 
                            new Object[] {ipAddress, Capabilities.TEMP_HUMID_SENSOR_NAME});
                }
                // Every row of the sensor name column is fetched so that sensorId can be treated
                // as a 1-based position in that list rather than as an SNMP index.
                final List<VariableBinding[]> names =
                        getSnmpUtils().collectTabularDataAllRows(ipAddress, credentials, 
                                new OID[]{Capabilities.TEMP_HUMID_SENSOR_NAME});

                if (log.isDebugEnabled() && names != null)
                {
                    log.debug(MessageFormat.format("There were {0,Number} rows of tabular data at OID({1})",
                            names.size(), Capabilities.TEMP_HUMID_SENSOR_NAME));
                }

                // check to see that we actually retrieved some values
                if ((names != null) && (!names.isEmpty()))
                {
                    // be sure that we actually have the requested sensor
                    if (sensorId <= names.size())
                    {

                        // get the correct instance number
                        final OID instance = names.get(sensorId-1)[0].getOid();
                        // setup the octet string
                        final OctetString newName = new OctetString(sensorName);

                        // invoke the set request
                        if (log.isTraceEnabled())
                        {
                            log.trace("Invoking SNMP SET on target({0}) using OID({1}) with the value \"{2}\"",
                                    new Object[] { ipAddress, instance, newName });
                        }
                        // The SET targets the OID of the first binding in row sensorId-1. For
                        // example, sensorId 2 uses the full OID reported for the second row, so
                        // the agent's own instance suffix is used however the table is numbered.
                        getSnmpUtils().setOidValue(ipAddress, credentials, instance, newName);

                        // A fixed 500 ms pause gives the device time to apply the change before
                        // the read-back; if the sleep is interrupted, only a warning is logged and
                        // verification still goes ahead.
                        try
                        {
                            // I need to wait a few millis before asking so the device has time to actually change the value
                            Thread.sleep(500);
                        }
                        catch(InterruptedException iex)
                        {
                            log.warn("Thread interrupted during sleep between set and get operations");
                        }

                        // collect to validate
                        if (log.isTraceEnabled())
                        {
                            log.trace("Contacting the agent at {0} to verify that the name has changed at instance {1}",
                                    new Object[] { ipAddress, instance });
                        }
                        // The value is re-read from the same instance OID; a null result is logged
                        // as a warning and leads to false.
                        Variable var = getSnmpUtils().getOidValue(ipAddress, credentials, instance, instance.size());
                        if (var != null)
                        {
                            if (log.isTraceEnabled())
                            {
                                log.trace(MessageFormat.format("Validation response: isOctetString? {0}, Syntax: {2,Number}, Value \"{1}\"", 
                                        (var.getSyntax() == SMIConstants.SYNTAX_OCTET_STRING), var.toString(), var.getSyntax()));
                            }
                            // check the variable
                            if (var.equals(newName))
                            {
                                return true;
                            }

                            // see if we have to add some spaces
                            if (log.isTraceEnabled())
                            {
                                log.trace("The resulting octet string did not validate, attempting padding validation if the return variable is an octet string");
                                log.trace("The returned variable is type {1} ({0,Number}) with a value of \"{2}\"",
                                        new Object[] { var.getSyntax(), var.getSyntaxString(), var.toString() });
                            }
                            // if the returned value is longer than newName and it is an octet string, then pad our new name
                            if (var.getSyntax() == SMIConstants.SYNTAX_OCTET_STRING)
                            {
                                // The returned octet string may be longer than the requested name,
                                // so the name is padded with trailing spaces to the returned
                                // length and compared again. For example, requesting "Rack1" and
                                // reading back "Rack1" plus three spaces builds an 8-character
                                // string that matches.
                                final OctetString varos = (OctetString) var;
                                // we may need to pad
                                if (varos.length() > newName.length())
                                {
                                    StringBuilder oss = new StringBuilder(varos.length()).append(newName.toString());
                                    for (int i=newName.length(), j=varos.length(); i<j; ++i)
                                    {
                                        oss.append(' ');
                                    }
                                    if (var.equals(new OctetString(oss.toString())))
                                    {
                                        return true;
                                    }
                                }
                            }

                            // Reached when neither the exact nor the padded comparison matched;
                            // the method then falls through to return false.
                            log.warn("Attempted to set the environmental sensor name for {0}" +
                                    " with sensorId({1,Number}) which corresponds to OID({2}); requested name \"{3}\"" +
                                    " but the agent is reporting \"{4}\"", 
                                    new Object[] { ipAddress, sensorId, instance, sensorName, var });
                        }
                        else
                        {
                            log.warn("Attempted to set the environmental sensor name for {0}" +
                                    " with sensorId({1}) which corresponds to OID({2}); the validation request returned a null value",
                                    new Object[]{ipAddress, sensorId, instance});
                        }
                    }
                    else
                    {
                        log.warn("The sensorId({0,Number}) is larger than the number of sensor retreived from the target {1}", 
                                new Object[]{sensorId, ipAddress});
                    }
                }
                else
                {
                    log.warn("The agent({0}) did not return any tabular data at address {1}",
                            new Object[]{ipAddress, Capabilities.TEMP_HUMID_SENSOR_NAME});
                }
            }
            catch(SnmpProtocolException ex)
            {
                if (log.isDebugEnabled())
                {
                    log.debug("An error occurred setting the sensor name for {0}, error: {1}",
                            new Object[]{ipAddress, ex.getMessage()});
                }
                // The SNMP error text is passed through SnmpErrorUtils to get an internationalized
                // message before being rethrown as PluginApiActionException.
                throw new PluginApiActionException(SnmpErrorUtils.getI18nMessage(ex.getMessage()).getMessage(), ex);
            } catch (UnknownHostException ex) {
                if (log.isDebugEnabled())
                {
                    log.warn("An error occurred setting the sensor name for {0}, error: {1}",
                            new Object[]{ipAddress, ex.getMessage()});
                }
                throw new PluginApiActionException(ex.getMessage(), ex);
            }

            // Every path that neither returned true nor threw ends here with false.
            return false;
        }
        finally
        {
            ThreadLogger.popPrefix();
        }
    }//setEnvironmentalSensorName
}
