/*
 * Runs data-mining experiments described in a concept map and shows their result graphs as new
 * concept maps. The module registers a "Tools/Call DME" menu item for concept map windows, and
 * choosing it calls handleCallDME. That method writes the focused map as RDF/XML and reloads it as
 * an OWL model. For each Experiment individual it reads the input data and algorithm settings,
 * possibly transforming the data through a DataSetManager that getDSMAction fills with select,
 * exclude and substitute actions. It then runs a WDL or RSF experiment and requests an automatic
 * layout of the resulting graph. initialize must run first, because the menu, event and
 * description methods use the _core and _i18N it sets.
 */
package nlk.code.dme;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;

import edu.cmu.command.algorithms.ConversationData;
import edu.cmu.command.algorithms.DataUtils;
import edu.cmu.command.experiment.RsfExperiment;
import edu.cmu.command.experiment.WdlExperiment;
import edu.cmu.command.facade.ExperimentFacade;
import edu.cmu.command.ui.CommandDesktop;
import edu.cmu.tetrad.graph.Graph;
import edu.cyverix.ds.graph.AutolayoutParameters;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.prefs.Preferences;

import nlk.code.dme.dsm.DataSetManager;
import nlk.code.dme.dsm.ExcludeAction;
import nlk.code.dme.dsm.SelectAction;
import nlk.code.dme.dsm.SubstituteAction;
import nlk.code.owlexport.CodeCmapParser;
import nlk.code.owlexport.ExportErrorsDlg;
import nlk.event.autolayout.AutolayoutReqEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;

public class DMEMod implements Module {
    private I18N _i18N;
    private Core _core;
    /**
     * Set to this module in initialize.
     */
    private DMEMod _DMEMod;
    /**
     * Replaced each time an input data resource has an rdf:type other than DataSet; getDSMAction
     * adds actions to whatever instance is current, so it must be assigned before those calls.
     */
    private DataSetManager _dsm;
    /**
     * Codes passed to getDSMAction to choose which acceptance action each matched statement
     * becomes.
     */
    private static final int SELECT = 1;
    private static final int EXCLUDE = 2;
    private static final int SUBSTITUTE = 3;

    /**
     * Stores the core and loads the message bundle that getDescription and addMenus read their
     * strings from.
     */
    public void initialize(Core caller) throws Exception {
        _i18N = new I18N("nlk.code.encodings.DMEMod");
        _core = caller;
        _DMEMod = this;
    }

    public void registerDSTypes() throws Exception {
    }

    public void registerPopupTypes() throws Exception {
    }

    /**
     * The window type "CMapWnd" and the path "Tools/Call DME" must match those used in
     * addEvtHandlers, or the chosen item will not reach handleCallDME.
     */
    public void addMenus() throws Exception {
        int ITEM_ID = 611;

        MenuItemParams mip = new MenuItemParams(_i18N.getString("DMEInvoke"), ITEM_ID);
        _core.addWndMenuItem(this, "CMapWnd", "Tools/Call DME", mip);
    }

    public void addEvtHandlers() throws Exception {
        int unique = 17;

        MenuItemChosenEvt em = new MenuItemChosenEvt();
        // The handler is named by the string "handleCallDME", so renaming that method means
        // changing this string too.
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Tools/Call DME", em, this, "handleCallDME", unique);
    }

    public void addDSInstances() throws Exception {
    }

    public void getFromCore() throws Exception {
    }

    public void initCompleted() {
    }


    public String getName() {
        return "DME Module";
    }

    public String getVersion() {
        // Cuts the keyword prefix and the trailing marker from the revision tag: the prefix
        // "$Revision: " is 11 characters, and length minus 2 drops " $", so "$Revision: 1.7 $"
        // yields "1.7".
        String appVer = "$Revision: 1.7 $";
        return appVer.substring(11, appVer.length() - 2);
    }


    public String getDescription() {
        return _i18N.getString("module_description");
    }


    public boolean okToTerminate() {
        return true;
    }


    public void preliminaryCleanup() throws Exception {
    }


    public void finalCleanup() {
    }


    public String getAuthorAddress() {
        return "author@mail.example";
    }

    /**
     * Strips a Jena literal's datatype suffix, keeping the text before the first caret; for
     * example "5^^xsd:int" becomes "5". A caret at index 0 is not cut, because the test is i > 0.
     */
    public String fixLiteralString(String s) {
        int i = s.indexOf("^");
        if (i > 0) {
            return s.substring(0, i);
        }
        return s;
    }

    /**
     * Drives the whole experiment run from the chosen menu item. Every error path hides the
     * progress dialog, shows a message and returns, and any Throwable not handled inside reaches
     * the outer catch, which reports its message.
     */
    public void handleCallDME(MenuItemChosenEvt evt) {

        CMapComponentWndInterface mcwi = (CMapComponentWndInterface)evt.menuContainer;

        CMapComponent cmc = mcwi.getCMapComponentInFocus();
        // The returned concept map is not used; the parser below works from the CMapComponent
        // itself.
        cmc.getGraphicalConceptMapRef().getConceptMapRef();
        // Stays false unless the algorithm individual sets topicAnalysisEnabled.
        boolean topicAnalysisEnabled = false;
        CoreProgressDialog pd = new CoreProgressDialog("Running Experiment",
                "Reading experiment map", "", 1,
                false);
        pd.setAlwaysOnTop(true);
        pd.setVisible(true);

        try {
            // first dump out the current cmap to a file
            String outFileName = "experiment.out";

            // -1 marks a numeric parameter the map does not set; such values are passed unchanged
            // to the WDL experiment.
            double windowWidth = -1;
            int overlap = -1;
            double wdlThreshold = -1;
            double wordThreshold = -1;
            double topicThreshold = -1;
            URL dataUrl = null;
            // Stays empty when the algorithm is given as a literal, which later ends in the "Could
            // not recognize algorithm type" message.
            String algorithmName = "";
            String seedThreshold = "";
            String extendThreshold = "";
            String minInterval = "";
            String maxInterval = "";

            try {
                FileOutputStream fos = new FileOutputStream(outFileName);
                // The parser is given the open stream and the abbreviated RDF/XML syntax, and the
                // exceptions it collected are checked before the stream is closed.
                CodeCmapParser parser = new CodeCmapParser(cmc, fos, "RDF/XML-ABBREV");
                boolean allOK = true;

                if (parser.getExceptions().size() > 0) {
                    System.out.println("# Exceptions: " + parser.getExceptions().size());
                    ExportErrorsDlg eed = new ExportErrorsDlg(cmc.getContainingCoreWnd(),
                            parser.getExceptions(),
                            cmc);
                    // The error dialog is shown only when its pane lists at least one exception;
                    // either way the run goes on to read the file back.
                    if (eed._eep.getNumListedExceptions() == 0) {
                        allOK = true;
                    } else {
                        eed.setVisible(true);
                        allOK = false;
                    }
                }
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Rethrown so the outer Throwable handler closes the progress dialog and reports
                // the message.
                throw e;
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

            // OWL_MEM builds an in-memory OWL model with no reasoner, so only the statements
            // written to the file are visible.
            OntModel m = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM);
            try {
                // The file is read back through its file: URL.
                m.read(new File(outFileName).toURI().toURL().toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            String experimentClassURI = "http://cmap.quadenia.us/coe/dme.owl#Experiment";
            OntClass exptOntClass = m.getOntClass(experimentClassURI);
            // getOntClass gives null when the map defines no Experiment class, so nothing can be
            // run.
            if (exptOntClass == null) {
                pd.setVisible(false);
                pd.dispose();
                CoreOptionPane.showMessage("Error processing Experiment",
                        "No experiments of type \"http://cmap.quadenia.us/coe/dme.owl#Experiment\" were defined.",
                        1);
                return;
            }

            // Each Experiment individual overwrites dataUrl, algorithmName and the parameters, and
            // only one experiment runs after the loop, so with several instances the last one's
            // values win.
            ExtendedIterator expInstances = exptOntClass.listInstances();

            Individual i = null;
            for (; expInstances.hasNext();) {
                i = (Individual)expInstances.next();
                System.out.println("Instance: " + i.toString());

                Property inputDataProp = m.getProperty("http://cmap.quadenia.us/coe/dme.owl#inputData");
                Property algorithmProp = m.getProperty("http://cmap.quadenia.us/coe/dme.owl#hasAlgorithm");
                Property substituteProp = m.getProperty("http://cmap.quadenia.us/coe/dme.owl#substitute");
                Property excludeProp = m.getProperty("http://cmap.quadenia.us/coe/dme.owl#exclude");
                Property selectProp = m.getProperty("http://cmap.quadenia.us/coe/dme.owl#select");
                Property includeProp = m.getProperty("http://cmap.quadenia.us/coe/dme.owl#include");
                Property dataFileProp = m.getProperty("http://cmap.quadenia.us/coe/dme.owl#dataFile");

                System.out.println("ip = " + inputDataProp + " ap = " + algorithmProp);

                RDFNode inputDataNode = i.getPropertyValue(inputDataProp);
                RDFNode algNode = i.getPropertyValue(algorithmProp);

                // An experiment without inputData cannot be run, so processing stops here.
                if (inputDataNode == null) {
                    pd.setVisible(false);
                    pd.dispose();
                    CoreOptionPane.showMessage("Error processing Experiment",
                            "Could not recognize input data",
                            1);
                    return;
                }

                // A literal input leaves dataUrl as it was, which is still null for the first
                // instance and so fails the check further down.
                if (inputDataNode.isLiteral()) {
                    System.out.println("Input data is a literal");
                }
                else if (inputDataNode.isResource()) {
                    System.out.println("Input data has further specification ");

                    ResourceImpl ri = (ResourceImpl)inputDataNode;

                    Iterator ii = ri.listProperties();

                    while (ii.hasNext()) {
                        Statement stm = (Statement)ii.next();
                        System.out.println(stm.toString());
                    }

                    // The dataFile value is required for both a plain data set and a transformed
                    // one.
                    RDFNode n = safeGetProperty(ri, dataFileProp);

                    if (n == null) {
                        pd.setVisible(false);
                        CoreOptionPane.showMessage("Error processing Data set",
                                "Error geting transformed data list from " + ri.toString(),
                                1);

                        return;
                    }

                    String dataFile = fixLiteralString(n.toString());

                    // The resource's rdf:type picks the branch: DataSet uses the data file as a
                    // URL directly, any other type treats it as a file to transform, and no type
                    // leaves dataUrl null for the check below.
                    Property tp = m.getProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
                    RDFNode tpn = safeGetProperty(ri, tp);

                    if (tpn == null) {
                        dataUrl = null;
                    }
                    else if (tpn.equals(m.getOntClass("http://cmap.quadenia.us/coe/dme.owl#DataSet"))) {
                        dataUrl = new URL(dataFile);
                    }
                    else {
                        _dsm = new DataSetManager(dataFile);

                        RDFNode selectNode = safeGetProperty(ri, selectProp);
                        RDFNode excludeNode = safeGetProperty(ri, excludeProp);
                        RDFNode substituteNode = safeGetProperty(ri, substituteProp);

                        // Actions are added in select, exclude, substitute order, which is the
                        // order the DataSetManager receives them; a missing node adds nothing.
                        getDSMAction(selectNode, includeProp, SELECT);
                        getDSMAction(excludeNode, includeProp, EXCLUDE);
                        getDSMAction(substituteNode, includeProp, SUBSTITUTE);

                        pd.updateUpperMessage("Processing data set");

                        try {
                            // process returns the URL of the transformed data, which replaces the
                            // original file as the experiment input.
                            dataUrl = _dsm.process();
                        }
                        catch (FileNotFoundException e) {
                            e.printStackTrace();
                            pd.setVisible(false);
                            CoreOptionPane.showMessage("Error processing Data set",
                                    "Could not find the data set",
                                    1);
                            return;
                        }


                    }

                }

                // Catches a literal input, an untyped data resource, or a process call that
                // returned null.
                if (dataUrl == null) {
                    pd.setVisible(false);
                    pd.setVisible(false);
                    pd.dispose();
                    CoreOptionPane.showMessage("Error processing Data set",
                            "Could not create the output file",
                            1);
                    return;
                }

                pd.updateUpperMessage("Setting algorithm parameters");

                if (algNode.isLiteral()) {
                    System.out.println("Algorithm is a literal");
                }
                else if (algNode.isResource()) {
                    System.out.println("Algorithm has further specification ");

                    // The individual's local name picks the algorithm; for example, an individual
                    // whose URI ends in "#WDL" gives "WDL".
                    Individual algIndividual = (Individual)algNode.as(Individual.class);
                    algorithmName = algIndividual.getLocalName();

                    System.out.println("Algorithm name is " + algorithmName);

                    StmtIterator algStmtIter = algIndividual.listProperties();

                    while (algStmtIter.hasNext()) {
                        Statement stm = algStmtIter.nextStatement();

                        Property prop = stm.getPredicate();

                        String propName = prop.getLocalName();
                        RDFNode algPropNode = stm.getObject();

                        // Only literal-valued properties are logged here; the values used come
                        // from getStringValue below.
                        if (algPropNode.isLiteral()) {
                            System.out.println("Alg is " + propName + " " + fixLiteralString(algPropNode.toString()));
                        }
                    }

                if (algorithmName.equals("WDL")) {

                    // Each WDL parameter is optional and keeps -1 when absent; a non-numeric value
                    // throws NumberFormatException, which the outer handler reports.
                    String wndWdthStr = getStringValue(algIndividual, m, "http://cmap.quadenia.us/coe/command.owl#hasWindowWidth");
                    if (wndWdthStr != null) {
                        windowWidth = Double.parseDouble(wndWdthStr);
                    }

                    String overlapStr = getStringValue(algIndividual, m, "http://cmap.quadenia.us/coe/command.owl#hasOverlap");
                    if (overlapStr != null) {
                        overlap = Integer.parseInt(overlapStr);
                    }

                    String wdlThresholdStr = getStringValue(algIndividual, m, "http://cmap.quadenia.us/coe/command.owl#hasWDLThreshold");
                    if (wdlThresholdStr != null) {
                        wdlThreshold = Double.parseDouble(wdlThresholdStr);
                    }
                }
                else if (algorithmName.equals("RSF")) {
                    // RSF values stay strings until the run, where a bad seed or extend threshold
                    // gets its own message listing all four values.
                    seedThreshold = getStringValue(algIndividual, m, "http://cmap.quadenia.us/coe/command.owl#hasSeedThreshold");
                    extendThreshold = getStringValue(algIndividual, m, "http://cmap.quadenia.us/coe/command.owl#hasExtendThreshold");
                    minInterval = getStringValue(algIndividual, m, "http://cmap.quadenia.us/coe/command.owl#hasMinInterval");
                    maxInterval = getStringValue(algIndividual, m, "http://cmap.quadenia.us/coe/command.owl#hasMaxInterval");

                }
                else {
                    pd.setVisible(false);
                    pd.dispose();
                    CoreOptionPane.showMessage("Error processing Experiment",
                            "Could not recognize algorithm type",
                            1);
                    return;
                    }

                // Topic analysis and the word and topic thresholds apply to both algorithms, so
                // they are read after either branch.
                String analysisEnabledStr = getStringValue(algIndividual, m, "http://cmap.quadenia.us/coe/command.owl#topicAnalysisEnabled");
                if (analysisEnabledStr != null) {
                    topicAnalysisEnabled = Boolean.parseBoolean(analysisEnabledStr);
                }

                String wrdThresholdStr = getStringValue(algIndividual, m, "http://cmap.quadenia.us/coe/command.owl#hasWordThreshold");
                if (wrdThresholdStr != null) {
                    wordThreshold = Double.parseDouble(wrdThresholdStr);
                }

                String tpcThresholdStr = getStringValue(algIndividual, m, "http://cmap.quadenia.us/coe/command.owl#hasTopicThreshold");
                if (tpcThresholdStr != null) {
                    topicThreshold = Double.parseDouble(tpcThresholdStr);
                }
                }

                System.out.println("Input data is " + fixLiteralString(inputDataNode.toString()));
                System.out.println("Algorithm is " + algNode);
            }



            pd.updateUpperMessage("Beginning Experiment...");
            Graph g = null;
            ExperimentFacade ef;

            try {
                ef = new ExperimentFacade();
            CommandDesktop ui = ef.getExperimentUi();

            // One listener is attached to both the desktop and the facade so it hears events from
            // each.
            DMEExperimentListener exptLnr = new DMEExperimentListener(ui);
            ui.addExperimentListener(exptLnr);
            ef.addExperimentListener(exptLnr);


            // The input, whether original or transformed, is read as conversation CSV data.
            ConversationData data = DataUtils.loadConversationDataCsv(dataUrl);
            data.setName("Scenario 1");
            ui.getDataDisplay().setData(data);
            ui.getDataFrame(data).setTitle("COE Data (" + data.getName() + ")");

            Preferences.userRoot().put("data", "scenario1");

            if (algorithmName.equals("WDL")) {
                // Actors and topics come from the loaded data; any parameter missing from the map
                // is passed as -1.
                WdlExperiment wdlExperiment = new WdlExperiment(data,
                                                                    data.getActors(), data.getTopics(),
                                                                    windowWidth, overlap,
                                                                    wdlThreshold, topicAnalysisEnabled,
                                                                    wordThreshold, topicThreshold);

                g = ef.runWdlExperiment(wdlExperiment);
            }

            else if (algorithmName.equals("RSF")) {
                try {
                g = ef.runRsfExperiment(new RsfExperiment(data,
                                                        data.getActors(), data.getTopics(),
                                                        Integer.parseInt(seedThreshold),
                                                        Integer.parseInt(extendThreshold),
                                                        Double.parseDouble(minInterval),
                                                        Double.parseDouble(maxInterval),
                                                        topicAnalysisEnabled,
                                                        wordThreshold,
                                                        topicThreshold));
                }
                catch (NumberFormatException nfe) {
                    pd.setVisible(false);
                    pd.dispose();
                    CoreOptionPane.showMessage("Error processing Experiment",
                            "Exception reading algorithm parameters " + seedThreshold + "," + extendThreshold + "," + minInterval + "," + maxInterval,
                            1);
                    return;
                }


            }
            else {
                pd.setVisible(false);
                pd.dispose();
                CoreOptionPane.showMessage("Error processing Experiment",
                        "Could not recognize algorithm type " + algorithmName,
                        1);
                return;
            }

            // An empty result graph is reported as a finished run, not an error, and nothing is
            // displayed.
            if ( g.getNumNodes() == 0) {
                pd.setVisible(false);
                pd.dispose();
                CoreOptionPane.showMessage("Finished Experiment",
                        "The experiment produced no results.",
                        1);
                return;
            }

            pd.updateUpperMessage("Displaying results...");
            DisplayCommandGraph dcg = new DisplayCommandGraph(g);

            // show returns the new map component, which becomes the target of the layout request.
            CMapComponent newCmc = dcg.show();

            AutolayoutParameters alp = new AutolayoutParameters();

            // Hierarchical, vertically layered layout with level expansion off and minimum
            // spacings of 32 by 48.
            alp._lpLayering = true;
            alp._horizHierarchy = false;
            alp._levelExpansionEnabled = false;
            alp._hierarchicalMethod = true;
            alp._verbose = false;
            alp._lineShape = 1;
            alp._minSpacingX = 32;
            alp._minSpacingY = 48;


            AutolayoutReqEvt layoutEvt = new AutolayoutReqEvt(this, newCmc, alp);

            try {
                // Layout failures are only logged; the results map stays on screen unlaid-out and
                // the run still counts as finished.
                _core.postModuleEvt(layoutEvt);
            } catch (EvtHandlersFailedXcp evtHandlersFailedXcp) {
                evtHandlersFailedXcp.printStackTrace();
            } catch (InvalidParameterXcp invalidParameterXcp) {
                invalidParameterXcp.printStackTrace();
            }


            }
            catch (Exception e) {
                // Logged and rethrown so the outer handler shows the message and disposes of the
                // dialog.
                e.printStackTrace();
                throw e;
            }

            pd.setVisible(false);
            pd.dispose();
            System.out.println("Done with experiment.");

        } catch (Throwable t) {
            pd.setVisible(false);
            pd.dispose();
            CoreOptionPane.showMessage("Error processing Experiment",
                    "Msg: " + t.getMessage(),
                    1);
            return;
        }
    }

    /**
     * Turns every selProp statement on selNode into one DataSetManager action of the given kind. A
     * null or literal node adds nothing.
     */
    private void getDSMAction(RDFNode selNode, Property selProp, int selectType) {
        if ( (selNode == null) || !selNode.isResource()) {
            return;
        }
        ResourceImpl ri = (ResourceImpl) selNode;

        StmtIterator selectStmtIter = ri.listProperties(selProp);

        while (selectStmtIter.hasNext()) {
            Statement selStmt = selectStmtIter.nextStatement();

            // The object is the statement's value. The subject is always selNode itself, since
            // only its own properties are listed, so a substitution pairs each value with the
            // node's string form.
            String selProp0 = selStmt.getObject().toString();
            String selProp1 = selStmt.getSubject().toString();

            switch (selectType) {
                case SELECT:
                    System.out.println("Select " + selProp0);
                    _dsm.addAcceptanceAction(new SelectAction(selProp0));
                    break;
                case EXCLUDE:
                    System.out.println("Exclude " + selProp0);
                    _dsm.addAcceptanceAction(new ExcludeAction(selProp0));
                    break;
                case SUBSTITUTE:
                    System.out.println("Substitute " + selProp0 + " with " + selProp1);
                    _dsm.addAcceptanceAction(new SubstituteAction(selProp0, selProp1));
                    break;

            }
        }
    }

    /**
     * Returns the named property's value on the individual with its datatype suffix stripped, or
     * null when the name is null or the individual has no such value.
     */
    public String getStringValue(Individual individual, Model m, String fullPropertyName) {
        if (fullPropertyName == null) {
            return null;
        }

        Property prop = m.getProperty(fullPropertyName);

        // If several values exist, Jena's getPropertyValue returns just one of them.
        RDFNode algPropNode = individual.getPropertyValue(prop);
        if (algPropNode == null) {
            return null;
        }

        String val = fixLiteralString(algPropNode.toString());
        return val;
    }

    /**
     * Prints every statement about the resource, one per line.
     */
    private void showProperties(ResourceImpl subRi) {
        StmtIterator s3 = subRi.listProperties();
        while (s3.hasNext()) {
            Statement st = s3.nextStatement();
            System.out.println(st);
        }
    }

    /**
     * Null-tolerant lookup of one value of prop on res: a null resource, a null property or an
     * absent statement all give null instead of an exception.
     */
    private RDFNode safeGetProperty(ResourceImpl res, Property prop) {
        if ( (res == null) || (prop == null)) {
            return null;
        }
        // When the property has several values, getProperty returns an arbitrary one of them.
        Statement propStatement = res.getProperty(prop);

        if (propStatement != null) {
            return propStatement.getObject();
        }
        else {
            return null;
        }
    }


}
