/*
 * Builds a one-element iterator over a new TzdbZoneRulesProvider, which supplies zone rules
 * providers without a service lookup.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import org.threeten.bp.zone.TzdbZoneRulesProvider;
import org.threeten.bp.zone.ZoneRulesProvider;

public final class $$ServiceLoaderMethods {

  public static Iterator $load0() {
    try {
      return Arrays.asList(new ZoneRulesProvider[] { new TzdbZoneRulesProvider() }).iterator();
    } catch (Throwable target) {
      // Any failure while building the provider is rethrown as ServiceConfigurationError, with the
      // original throwable kept as the cause.
      throw new ServiceConfigurationError(target.getMessage(), target);
    }
  }

}
