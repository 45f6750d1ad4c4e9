package com.calnera.datamigration.mt;

interface IErrorNotifier {

    /**
     * Called in case of error of the implementation.
     */
    void notifyError();

}
