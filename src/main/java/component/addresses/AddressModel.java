/*
 * Data model for one address entry: its id, display label, whether it is actual, okato and oktmo
 * values, a numeric level and an AddressLevels value. The formatters show an address by reading
 * its label. Equality, hashing and the text form use every field except addressLevels.
 */
package component.addresses;

import java.util.Objects;

import ru.cg.webbpm.modules.webkit.annotations.Model;
import ru.micord.gar.client.api.AddressLevels;

@Model
public class AddressModel {

    public String id;

    public String label;

    public boolean actual;

    public String okato;

    public String oktmo;

    /**
     * Stored as a plain int next to addressLevels; the two are set independently, and nothing here
     * keeps them in step.
     */
    public int level;

    public AddressLevels addressLevels;

    /**
     * Leaves every field at its default (null strings, false, level zero), so a model can be built
     * afterwards through its setters or public fields.
     */
    public AddressModel() {
    }

    public AddressModel(String id, String label, boolean actual, String okato,
                        String oktmo, int level, AddressLevels addressLevels) {
        this.id = id;
        this.label = label;
        this.actual = actual;
        this.okato = okato;
        this.oktmo = oktmo;
        this.level = level;
        this.addressLevels = addressLevels;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getOkato() {
        return okato;
    }

    public void setOkato(String okato) {
        this.okato = okato;
    }

    public String getOktmo() {
        return oktmo;
    }

    public void setOktmo(String oktmo) {
        this.oktmo = oktmo;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean getActual() {
        return actual;
    }

    public void setActual(boolean actual) {
        this.actual = actual;
    }

    public AddressLevels getAddressLevels() {
        return addressLevels;
    }

    public void setAddressLevels(AddressLevels addressLevels) {
        this.addressLevels = addressLevels;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AddressModel)) {
            return false;
        }
        AddressModel that = (AddressModel) o;
        // Two models with the same id, label, flag, okato, oktmo and level are equal even when
        // their addressLevels differ; hashCode uses the same six fields, so equal models share a
        // hash code.
        return Objects.equals(id, that.id) &&
                Objects.equals(label, that.label) &&
                Objects.equals(actual, that.actual) &&
                Objects.equals(okato, that.okato) &&
                Objects.equals(oktmo, that.oktmo) &&
                Objects.equals(level, that.level);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, label, actual, okato, oktmo, level);
    }

    @Override
    public String toString() {
        // Leaves out addressLevels; null fields print as the word null.
        return "AddressModel{" + "id='" + id + '\'' +
                ", label='" + label + '\'' +
                ", actual=" + actual + '\'' +
                ", okato=" + okato +
                ", oktmo=" + oktmo +
                ", level=" + level +
                '}';
    }
}
