/*
 * Spring component that loads the message resources at classpath:/messages/GarAddressFormatter;
 * the address formatters autowire it to build their not-found text.
 */
package component.addresses;

import org.springframework.stereotype.Component;

import ru.cg.webbpm.modules.resources.api.ResourceMessageBundle;

@Component
public class AddressFormatterMessageBundle extends ResourceMessageBundle {

    public AddressFormatterMessageBundle() {
        super("classpath:/messages/GarAddressFormatter");
    }
}
