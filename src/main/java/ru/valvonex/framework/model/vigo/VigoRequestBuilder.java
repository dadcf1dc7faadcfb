/*
 * Produces the full request URL that VigoRequester opens with a GET.
 */
package ru.valvonex.framework.model.vigo;

public interface VigoRequestBuilder {

    String build() throws Exception;

}
